package jalsaro.sdk.global.info;

import java.io.Serializable;

/**
 * Serializable holder for one error cause.
 */
public class ErrorInfo implements Serializable {

    private String cause;

    public void setCause(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        // Renders as "cause:" plus the cause and a newline, or "cause:null" when unset.
        return "cause:" + cause + "\n";
    }
}
