/*
 * A plain static field that upload copies into each report; it is null until first assigned.
 */
package jalsaro.sdk.global.util;

/**
 * Id of the current app session, renewed by FDSdk.init and sent with every report.
 */
public class SessionHolder {

    public static String sessionId;
}
