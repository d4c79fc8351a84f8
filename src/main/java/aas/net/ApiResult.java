/*
 * A plain holder that readResult fills; until then the numbers stay 0 and the references null.
 */
package aas.net;

import org.json.JSONObject;

/**
 * A server reply: its code (200 is success), subcode and message. data keeps the whole reply,
 * which the INIT config reader takes its settings from.
 */
public class ApiResult {
    public int code;
    public int subcode;
    public String msg;
    public JSONObject data;
}
