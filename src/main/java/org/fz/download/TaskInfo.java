package org.fz.download;

import org.json.JSONObject;

/**
 * One record keyed "f". Its fields come from the JSON keys "a" to "d".
 */
class TaskInfo
  implements Callback
{
  public int status;
  public String url;
  public String fileName;
  public String savePath;
  @Override
  public String getKey()
  {
    return "f";
  }

  @Override
  public void parseJson(JSONObject paramJSONObject) {
    if (paramJSONObject == null)
      return;
    try {
      // A missing or null "a" gives a status of -1. The string fields default to null.
      this.status = (paramJSONObject.isNull("a") ? -1 : paramJSONObject.getInt("a"));
      this.url = (paramJSONObject.isNull("b") ? null : paramJSONObject.getString("b"));
      this.fileName = (paramJSONObject.isNull("c") ? null : paramJSONObject.getString("c"));
      this.savePath = (paramJSONObject.isNull("d") ? null : paramJSONObject.getString("d"));
      return;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  @Override
  public String toString()
  {
    return super.toString();
  }
}
