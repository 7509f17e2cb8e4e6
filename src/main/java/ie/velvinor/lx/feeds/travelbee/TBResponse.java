/*
 * Holds a response code and its message as two strings.
 */
package ie.velvinor.lx.feeds.travelbee;

public class TBResponse {
    public String responseCode;
    public String message;
}
