package com.torreto.torreto.ui.label;

public interface DialogListener {

    public void setContent(String str);

}
