/*
 * Maps a chat message from the server and builds the requests to read a game's chat log one page
 * at a time and to post a message. Messages are told apart by their server id alone, and printing
 * a message or a log shows only message bodies.
 */
package com.quanovex.mafia.api.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.GsonRequest;
import com.quanovex.mafia.api.MafiaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatModel extends ErrorModel {

    private long ID;
    private long SenderID;
    private String Body;

    public ChatModel(long id, long senderID, String message) {
        this.ID = id;
        this.SenderID = senderID;
        this.Body = message;
    }

    /**
     * One page of messages; PageToken is passed back to getChatLog to load the next page.
     */
    public class ChatLogModel extends ErrorModel {
        private List<ChatModel> Messages;
        private String PageToken;

        public List<ChatModel> getChatLog() {
            return Messages;
        }

        public String getPageToken() {
            return PageToken;
        }

        public String toString() {
            // Each message's body followed by a newline, e.g. "hi" and "ok" give "hi\nok\n".
            StringBuilder builder = new StringBuilder();
            for (ChatModel message : Messages) {
                builder.append(message.toString()).append('\n');
            }
            return builder.toString();
        }
    }

    public static Request<ChatLogModel> getChatLog(MafiaApi api,
            Response.Listener<ChatLogModel> listener, Response.ErrorListener error,
            long id, String pageToken, int audience) {

        // E.g. game 4, a null token and audience 1 give ".../game/4/chat?pageToken=&audience=1"; a
        // null token asks for the first page.
        String url = String.format(ApiConfig.GET_CHAT, id, pageToken == null ? "" : pageToken, audience);

        GsonRequest<ChatLogModel> request = new GsonRequest<ChatLogModel>(url,
                ChatLogModel.class, null, listener, error);

        return api.add(request);

    }


    /**
     * Sends the audience and message body as form fields to the game's chat endpoint; the reply
     * only reports success or an error.
     */
    public static Request<SuccessModel> postMessage(MafiaApi api,
            Response.Listener<SuccessModel> listener, Response.ErrorListener error,
            long id, final int audience, final String message) {

        String url = String.format(ApiConfig.POST_CHAT, id);

        GsonRequest<SuccessModel> request = new GsonRequest<SuccessModel>(Request.Method.POST, url,
                SuccessModel.class, null, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("audience", Integer.toString(audience));
                params.put("body", message);
                return params;
            }
        };

        return api.add(request);
    }

    /**
     * Equality and hashCode both use only the message id, so a message loaded again on another
     * page matches the copy already held.
     */
    public boolean equals(Object o) {
        return o instanceof ChatModel && this.ID == ((ChatModel) o).ID;
    }

    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    public String getBody() {
        return this.Body;
    }
    
    public long getSenderId() {
    	return this.SenderID;
    }

    public String toString() {
        return this.Body;
    }
}
