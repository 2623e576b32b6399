/*
 * Declares an empty class with no fields, methods or interfaces.
 */
package com.torreto.torreto.entity;

public class UploadFile {
}
