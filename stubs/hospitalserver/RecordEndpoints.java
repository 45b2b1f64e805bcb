/*
 * The backend replacement's medical-record endpoints (see HospitalServer): the records, lab reports
 * and physical-exam reports of the account's patients, their detail pages, and the pages' style sheet.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import hospitalserver.HospitalServer.ApiError;
import hospitalserver.HospitalServer.Call;

import static hospitalserver.Store.str;

class RecordEndpoints {

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/ill_ness/getIllNessList/v2.01", call -> list(store, call, "illnesses", call.param("hospitalId")));
        server.api("/api/report/getReportList/v2.01", call -> list(store, call, "reports", call.param("hospitalId")));
        server.api("/api/physical/getPhysicalList/v2.01", call -> list(store, call, "physicals", call.param("hospitalid")));

        server.page("/html/ill_ness/detail/v2.01", call -> {
            JsonObject record = record(store, call, "illnesses");
            return Endpoints.html("病历详情", "<p>" + str(record, "patientName") + " " + str(record, "visitDate") + " " + str(record, "sectionName")
                    + "</p><p>诊断：" + str(record, "diagnosis") + "</p><p>" + str(record, "content") + "</p>");
        });
        server.page("/html/report/detail/v2.01", call -> {
            JsonObject record = record(store, call, "reports");
            StringBuilder rows = new StringBuilder("<table>");
            for (JsonElement item : record.getAsJsonArray("items")) {
                JsonObject row = item.getAsJsonObject();
                rows.append("<tr><td>").append(str(row, "name")).append("</td><td>").append(str(row, "value")).append("</td><td>")
                        .append(str(row, "range")).append("</td></tr>");
            }
            return Endpoints.html(str(record, "hospitalClinicLabType"), "<p>" + str(record, "patientName") + " " + str(record, "checkDateTime")
                    + "</p>" + rows.append("</table>"));
        });
        server.page("/html/physical/detail/v2.01", call -> {
            JsonObject record = record(store, call, "physicals");
            return Endpoints.html("体检报告", "<p>" + str(record, "patientName") + " " + str(record, "physicalDate") + "</p><p>" + str(record, "summary") + "</p>");
        });
        server.page("/css/app.css", call -> "body{font-family:sans-serif;margin:12px;color:#333}table{border-collapse:collapse}td{border:1px solid #ccc;padding:4px}"
                .getBytes(StandardCharsets.UTF_8));
    }

    /** the page p of the collection's records of the account's patients, of one hospital ("" for all) and patient */
    private static JsonObject list(Store store, Call call, String name, String hospitalId) throws ApiError {
        JsonArray patients = AccountEndpoints.patients(store, call.account());
        String patientId = call.param("patientId");
        return Store.page(store.filter(name, r -> ownedBy(patients, r) && (hospitalId.isEmpty() || str(r, "hospitalId").equals(hospitalId))
                && (patientId.isEmpty() || str(r, "patientId").equals(patientId))), call.page(), call.pageSize());
    }

    private static boolean ownedBy(JsonArray patients, JsonObject record) {
        for (JsonElement patient : patients) {
            if (str(patient.getAsJsonObject(), "id").equals(str(record, "patientId"))) {
                return true;
            }
        }
        return false;
    }

    /** the record of the page's id, if it belongs to a patient of the page's session */
    private static JsonObject record(Store store, Call call, String name) throws ApiError {
        JsonObject account = store.accountOfSession(store.session(call.param("sessionId")));
        JsonObject record = store.find(name, "id", call.param("id"));
        if (account == null || record == null || !ownedBy(AccountEndpoints.patients(store, account), record)) {
            throw new ApiError("notFound", "记录不存在");
        }
        return record;
    }
}
