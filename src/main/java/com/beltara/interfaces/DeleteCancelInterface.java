/*
 * Callback pair: onDelete passes the affected JSONObject, and onCancel carries no data.
 */
package com.beltara.interfaces;

import org.json.JSONObject;

public interface DeleteCancelInterface {

 void onDelete(JSONObject jsonObject);
 void onCancel();

}
