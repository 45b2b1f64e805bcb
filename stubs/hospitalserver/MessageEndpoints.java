/*
 * The backend replacement's message endpoints (see HospitalServer): each account's messages, written
 * when something happens to its records, with jumpType/jumpId naming the record; unread until read.
 */
package hospitalserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static hospitalserver.Store.str;

class MessageEndpoints {

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/message/getMessageList/v2.01", call -> {
            String userId = str(call.account(), "userId");
            com.google.gson.JsonArray mine = new com.google.gson.JsonArray();
            com.google.gson.JsonArray all = store.list("messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (str(all.get(i).getAsJsonObject(), "userId").equals(userId)) {
                    mine.add(all.get(i));
                }
            }
            return Store.page(mine, call.page(), call.pageSize());
        });

        server.api("/api/message/hasUnReadMessage/v2.01", call -> {
            String userId = str(call.account(), "userId");
            JsonObject data = new JsonObject();
            data.addProperty("hasUnRead", store.filter("messages",
                    m -> str(m, "userId").equals(userId) && str(m, "readStatus").equals("1")).size() > 0);
            return data;
        });

        server.api("/api/message/updateReadStatus/v2.01", call -> {
            String userId = str(call.account(), "userId");
            List<String> ids = Arrays.asList(call.param("idStr").split(","));
            store.filter("messages", m -> str(m, "userId").equals(userId) && ids.contains(str(m, "id")))
                    .forEach(m -> m.getAsJsonObject().addProperty("readStatus", "2"));
            return new JsonObject();
        });

        server.api("/api/message/deleteMessage/v2.01", call -> {
            store.list("messages").remove(store.owned("messages", "id", call.param("id"), call.account(), "消息不存在"));
            return new JsonObject();
        });
    }

    /** writes an unread message to the owner of the record */
    static void write(Store store, JsonObject record, String categoryCn, String content, String jumpType) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.nextId());
        message.addProperty("userId", str(record, "userId"));
        message.addProperty("hospitalId", str(record, "hospitalId"));
        message.addProperty("hospitalName", str(record, "hospitalName"));
        message.addProperty("categoryCn", categoryCn);
        message.addProperty("content", content);
        message.addProperty("jumpType", jumpType);
        message.addProperty("jumpId", str(record, "id"));
        message.addProperty("readStatus", "1");
        message.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
        store.list("messages").add(message);
    }
}
