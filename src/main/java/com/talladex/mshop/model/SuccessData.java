/*
 * Holds one untyped response object, set in the constructor and returned unchanged by its getter.
 */
package com.talladex.mshop.model;

public class SuccessData {
    private Object responseObject;

    public Object getResponseObject() {
        return responseObject;
    }

    public SuccessData(Object responseObject) {
        this.responseObject = responseObject;
    }
}
