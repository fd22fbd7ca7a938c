package app.contact.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppCore;
import com.pelnemex.common.date.DateFormatter;
import com.melvovan.odbc.dao.impl.CallLogDao;
import com.melvovan.odbc.model.RecordBase;

public class CallLogJson {
	public static String getCallLogs() throws JSONException {
		CallLogDao dao = new CallLogDao(AppCore.getContext());
		List<RecordBase> list = dao.queryRecent();

		JSONArray jsonArray = toJsonArray(list);
		return jsonArray.toString();
	}

	public static JSONArray toJsonArray(List<RecordBase> list)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (RecordBase recordBase : list) {
				JSONObject json = toJsonObject(recordBase);
				if (json != null)
					jsonArray.put(json);
			}

		}
		return jsonArray;
	}

	public static JSONObject toJsonObject(RecordBase model) throws JSONException {
		if (model == null)
			return null;
		JSONObject object = new JSONObject();
		object.put("ID", model.id);

		object.put("ShowName", model.path);

		object.put("Number", model.name);
		object.put("Duration", model.size);
		object.put("Date", DateFormatter.format(model.dateAdded));
		object.put("Type", model.count);

		return object;
	}
}
