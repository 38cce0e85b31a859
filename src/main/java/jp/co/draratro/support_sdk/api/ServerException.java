package jp.co.draratro.support_sdk.api;

import java.io.IOException;

/**
 * The server answered with an HTTP status other than 200.
 */
public class ServerException extends IOException {

    private final int status;

    public ServerException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
