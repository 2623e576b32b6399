/*
 * Callback receiving one int choice; MorePopWindow passes the tapped row's position.
 */
package com.torreto.torreto.widget;

public interface OnMyClickListenerId {

    public abstract void onMyClick(int id);
    
}
