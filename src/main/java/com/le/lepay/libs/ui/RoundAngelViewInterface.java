package com.le.lepay.libs.ui;

/**
 * A view with rounded corners; the focus frame reads their radius.
 */
public interface RoundAngelViewInterface {
    int getAngleSize();
}
