/*
 * Wraps a parsed JSON object and reads values by key, where a dotted key walks nested objects
 * before reading its last segment. get does the lookup, and the typed getters convert its result.
 * getList turns an array of objects into child beans that use the same lookup. A null or empty key
 * yields null from get and getList, while org.json throws JSONException for a missing key or a
 * wrong type.
 */
package dravavik.open.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboBean {
	
	protected JSONObject json;
	
	public WeiboBean(String source) throws JSONException{
		json = new JSONObject(source);
	}
	protected WeiboBean(JSONObject json){
		this.json = json;
	}
	
	public Object get(String key) throws JSONException{
		if(key == null || "".equals(key)){
			return null;
		}
		int pos = key.indexOf(".");
		if(pos == -1){//not compex
			return json.get(key);
		}else{			
			// For key "a.b.c", max is 3. The loop descends into a and then b, and at i == 2 it
			// returns c's value from that innermost object.
			int max = key.split("\\.").length;
			JSONObject tmp = json;
			for(int i=0;i<max;i++){
				if(i == max-1){
					return tmp.get(key.split("\\.")[i]);
				}else{
					tmp = tmp.getJSONObject(key.split("\\.")[i]);
				}
			}
		}
		return null;
	}
	
	public List<WeiboBean> getList(String key) throws JSONException{
		if(key == null || "".equals(key)){
			return null;
		}
		int pos = key.indexOf(".");
		if(pos == -1){//not compex
			JSONArray list = json.getJSONArray(key);
			if(list == null || list.length()<1){
				return null;
			}else{
				// Each element must be an object, because getJSONObject throws otherwise, so one
				// non-object element fails the whole list.
				List<WeiboBean> weiboBeanList = new ArrayList<WeiboBean>();
				for(int j=0;j<list.length();j++){
					JSONObject bean = list.getJSONObject(j);
					WeiboBean weiboBean = new WeiboBean(bean);
					weiboBeanList.add(weiboBean);
				}
				return weiboBeanList;
			}
		}else{			
			int max = key.split("\\.").length;
			JSONObject tmp = json;
			for(int i=0;i<max;i++){
				if(i == max-1){
					JSONArray list = tmp.getJSONArray(key.split("\\.")[i]);
					if(list == null || list.length()<1){
						return null;
					}else{
						List<WeiboBean> weiboBeanList = new ArrayList<WeiboBean>();
						for(int j=0;j<list.length();j++){
							JSONObject bean = list.getJSONObject(j);
							WeiboBean weiboBean = new WeiboBean(bean);
							weiboBeanList.add(weiboBean);
						}
						return weiboBeanList;
					}
				}else{
					tmp = tmp.getJSONObject(key.split("\\.")[i]);
				}
			}
		}
		return null;
	}
	
	public String getString(String key) throws JSONException {
		Object obj = get(key);
		if(obj == null){
			// Only a null or empty key reaches this; any other value goes through String.valueOf.
			return "";
		}
		return String.valueOf(obj);
	}
	
	public Boolean getBoolean(String key) throws JSONException {
		Object obj = get(key);
		if(obj == null){
			return null;
		}
		return (Boolean)obj;
	}
	
	public Double getDouble(String key) throws JSONException {
		Object obj = get(key);
		if(obj == null){
			return 0D;
		}
		// Casting to Number widens any numeric type, so a stored 3 becomes 3.0.
		return ((Number)obj).doubleValue();
	}
	
	public Integer getInteger(String key) throws JSONException {
		Object obj = get(key);
		if(obj == null){
			return 0;
		}
		// This casts directly, so a number stored as Long throws ClassCastException instead of
		// narrowing.
		return (Integer)obj;
	}
	
	public Long getLong(String key) throws JSONException {
		Object obj = get(key);
		if(obj == null){
			// A null or empty key gives null here, whereas getInteger and getDouble give 0.
			return null;
		}
		return ((Number)obj).longValue();
	}

}
