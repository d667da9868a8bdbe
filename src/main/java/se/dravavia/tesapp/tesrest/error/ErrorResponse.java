package se.dravavia.tesapp.tesrest.error;

import com.google.gson.JsonElement;

/**
 * Error body the server sends with a failed request, e.g.
 * {"statusCode":401,"name":"BadCredentials","message":"..."}.
 */
public class ErrorResponse {
    public int statusCode;
    public String name;
    public String message;
    public JsonElement details;
}
