package jp.co.draratro.support_sdk.response;

/**
 * Answer of the request of the same name; the app reads no field of it.
 */
public class DiagnosisUXPResponse {
}
