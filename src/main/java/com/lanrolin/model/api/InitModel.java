/*
 * The status code of an API answer, read only through getCode.
 */
package com.lanrolin.model.api;

/**
 * The status part of an API answer; "1000" means success.
 */
public class InitModel {

    private String code;

    public String getCode() {
        return code;
    }
}
