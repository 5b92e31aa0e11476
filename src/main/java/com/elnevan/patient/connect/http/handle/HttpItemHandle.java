/*
 * Merges a server list of themed images into the local image list for one group id, loading any
 * image whose URI changed and trimming local entries the server no longer lists. Only result 0 is
 * processed; other results are ignored.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.DfthImage;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.image.DfthImageList;
import com.elnevan.patient.theme.ThemeBitmapManager;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpItemHandle  extends HttpHandle{
	public HttpItemHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
	}
	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient,
			HttpTask httpTask) throws JSONException {
		int result=jsonObject.getInt("result");
		switch (result) {
		case 0:
			int id=jsonObject.getInt("id");
			JSONArray array=jsonObject.getJSONArray("data");
			DfthImageList imageList = ThemeBitmapManager.getManager().getImageList(id);
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject2=array.getJSONObject(i);
				DfthImage image = null;
				int orderId = jsonObject2.getInt("order");
				// Local order ids are offset by the group id times ten, so id 3 with order 2 gives
				// 32 and each group owns its own block of ten ids.
				orderId = orderId + id * 10;
				// A lookup failure is printed and treated like a missing image, so a placeholder
				// is created below.
				try {
					image = imageList.getImage(orderId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(image == null){
					DfthImage dI = new DfthImage(orderId, "", "", "", 0L);
					imageList.add(dI);
					image=dI;
				}
				String imageUri=jsonObject2.getString("image");
				// A reload happens when the list entry at position i has a different URI; the
				// version comes from the top-level "ver" field, not from the array entry.
				if (!imageList.getImages().get(i).getmImageUri().equals(imageUri)) {
					String brower=jsonObject2.getString("url");
					long version=jsonObject.getLong("ver");
					ThemeBitmapManager.getManager().loadImage(image, imageUri, version,brower);
				}
			}
			// Extra local entries are removed only when the server sent at least one item. For
			// example, id 3 with two items and four local images passes 32 and 34 to remove; an
			// empty array leaves the list as it is.
			if(imageList.size()>array.length()&&array.length()>0){
				int start=array.length();
				int end=imageList.size();
				imageList.remove(id * 10 +start, id * 10 + end);
			}
			break;
			default:
				break;
		}
	}
}
