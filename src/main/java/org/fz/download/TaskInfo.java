/*
 * Holds one task's status, URL, file name and save path read from JSON keys a to d, and identifies
 * itself to Callback users with the key "f".
 */
package org.fz.download;

import org.json.JSONObject;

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
  public void parseJson(JSONObject json) {
    // A null object leaves every field as it was.
    if (json == null)
      return;
    try {
      // A missing or null key gives -1 for status and null for the strings. A value of the wrong
      // type throws, so fields read before it keep their new values and the later ones stay as
      // they were.
      this.status = (json.isNull("a") ? -1 : json.getInt("a"));
      this.url = (json.isNull("b") ? null : json.getString("b"));
      this.fileName = (json.isNull("c") ? null : json.getString("c"));
      this.savePath = (json.isNull("d") ? null : json.getString("d"));
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String toString()
  {
    return super.toString();
  }
}
