/*
 * The backend replacement's endpoints for the start of the app (see HospitalServer): app version,
 * hospitals near a position and their details, notices, the unread-message flag, and the files and
 * pages those point at.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import hospitalserver.HospitalServer.ApiError;

import static hospitalserver.Store.str;

class Endpoints {

    static void register(HospitalServer server) {
        Store store = server.store;
        AccountEndpoints.register(server);
        PatientEndpoints.register(server);
        BookingEndpoints.register(server);
        MyBookingEndpoints.register(server);
        RecordEndpoints.register(server);
        MessageEndpoints.register(server);
        RetinueEndpoints.register(server);

        server.api("/api/common/appVersion/v2.01", call -> {
            JsonObject latest = store.object("appVersion");
            int versionNum;
            try {
                versionNum = Integer.parseInt(call.param("versionNum"));
            } catch (NumberFormatException e) {
                throw new ApiError("paramError", "版本号错误");
            }
            int updateStatus = 0;
            if (versionNum < latest.get("versionNum").getAsInt()) {
                updateStatus = versionNum < latest.get("minVersionNum").getAsInt() ? 2 : 1;
            }
            JsonObject data = latest.deepCopy();
            data.remove("minVersionNum");
            data.addProperty("updateStatus", updateStatus);
            return data;
        });

        server.api("/api/hospital/detail/v2.01", call -> hospital(store, call.required("hospitalId", "请选择医院")));

        server.api("/api/hospital/getHospitalNearby/v2.01", call -> {
            double lng;
            double lat;
            try {
                lng = Double.parseDouble(call.param("lng"));
                lat = Double.parseDouble(call.param("lat"));
            } catch (NumberFormatException e) {
                throw new ApiError("paramError", "定位信息错误");
            }
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement item : store.list("hospitals")) {
                JsonObject hospital = item.getAsJsonObject();
                double dLng = (hospital.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                double dLat = hospital.get("lat").getAsDouble() - lat;
                double distance = dLng * dLng + dLat * dLat;
                if (distance < best) {
                    best = distance;
                    nearest = hospital;
                }
            }
            if (nearest == null) {
                throw new ApiError("notFound", "附近没有医院");
            }
            return nearest;
        });

        server.api("/api/notice/getNoticeList/v2.01", call -> {
            String hospitalId = hospital(store, call.required("hospitalId", "请选择医院")).get("hospitalId").getAsString();
            List<JsonElement> notices = new ArrayList<>();
            store.filter("notices", n -> str(n, "hospitalId").equals(hospitalId) && str(n, "status").equals("1")).forEach(notices::add);
            notices.sort(Comparator.comparingInt(n -> n.getAsJsonObject().get("showOrder").getAsInt()));
            JsonArray list = new JsonArray();
            notices.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("/api/common/feedBack/v2.01", call -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("suggestion", call.required("suggestion", "建议和意见不能为空"));
            feedback.addProperty("mobile", call.param("mobile"));
            feedback.addProperty("email", call.param("email"));
            JsonObject account = store.accountOfSession(call.session);
            feedback.addProperty("userId", account == null ? "" : str(account, "userId"));
            store.list("feedbacks").add(feedback);
            return new JsonObject();
        });

        server.api("/api/common/wifi/v2.01", call -> {
            call.account();
            JsonArray list = new JsonArray();
            for (JsonElement item : store.filter("hospitals", h -> !str(h, "wifiname").isEmpty())) {
                JsonObject wifi = new JsonObject();
                wifi.addProperty("name", str(item.getAsJsonObject(), "wifiname"));
                wifi.addProperty("url", "/html/wifi/portal/v2.01?hospitalId=" + str(item.getAsJsonObject(), "hospitalId"));
                list.add(wifi);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.page("/html/wifi/portal/v2.01", call -> {
            JsonObject hospital = hospital(store, call.param("hospitalId"));
            JsonObject visit = new JsonObject();
            visit.addProperty("hospitalId", str(hospital, "hospitalId"));
            store.list("wifiVisits").add(visit);
            return html(str(hospital, "hospitalName") + "免费Wi-Fi", "<p>已接入医院网络。</p>");
        });

        for (String[] page : new String[][]{{"about", "医院介绍"}, {"visit", "就诊指南"}, {"work_time", "出诊时间"}}) {
            server.page("/html/" + page[0] + "/index/v2.01", call -> {
                JsonObject hospital = hospital(store, call.param("hospitalId"));
                return html(str(hospital, "hospitalName") + page[1], "<p>" + str(hospital, page[0]) + "</p>");
            });
        }

        server.page("/html/notice/detail/v2.01", call -> {
            JsonObject notice = store.find("notices", "id", call.param("id"));
            if (notice == null) {
                return null;
            }
            return html(str(notice, "name"), "<p>" + str(notice, "detail") + "</p>");
        });

        server.page("/images/", call -> {
            String name = call.path.substring("/images/".length());
            if (name.contains("/") || name.contains("..")) {
                return null;
            }
            if (store.uploads.containsKey(name)) {
                return store.uploads.get(name);
            }
            try (InputStream in = Endpoints.class.getResourceAsStream("images/" + name)) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        });
    }

    static JsonObject hospital(Store store, String hospitalId) throws ApiError {
        return store.require("hospitals", "hospitalId", hospitalId, "医院不存在");
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title><link rel=\"stylesheet\" href=\"/css/app.css\"></head><body><h3>" + title + "</h3>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
