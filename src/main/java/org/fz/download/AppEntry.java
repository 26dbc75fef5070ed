package org.fz.download;

import org.json.JSONObject;

/**
 * One catalogue entry keyed "b". It can be read from JSON or from a separator-joined line written
 * by toLine.
 */
public class AppEntry
  implements Callback, Cloneable
{
  public String buttonText;
  public String coverUrl;
  public boolean enabled;
  public String extra;
  public boolean forceUpdate;
  public int groupId;
  public boolean locked = false;
  public String hint;
  public String hintText;
  public int columns;
  public boolean expanded = false;
  /**
   * Display state that DownloadView sets: 1 on add, 2 on remove, 4 on update.
   */
  protected int state = 0;
  public int style;
  public String icon;
  public String name;
  public int rows;
  public String label;
  public int fileSize;
  public String url;
  public String urlList;
  public boolean visible;
  public boolean useCookie;
  public int sortOrder;
  public boolean selected = false;
  public String title;
  public int taskId;
  public String summary;
  public String remark;
  public String note;
  @Override
  public String getKey()
  {
    return "b";
  }

  @Override
  public void parseJson(JSONObject paramJSONObject) {
    if (paramJSONObject == null)
      return;
    try {
      // The JSON defaults differ by type: null strings, -1 ids and sizes, true for enabled and
      // visible, false for the other flags, and "" for button, hint and note.
      this.name = (paramJSONObject.isNull("a") ? null : paramJSONObject.getString("a"));
      this.label = (paramJSONObject.isNull("b") ? null : paramJSONObject.getString("b"));
      this.sortOrder = (paramJSONObject.isNull("c") ? -1 : paramJSONObject.getInt("c"));
      this.title = (paramJSONObject.isNull("d") ? null : paramJSONObject.getString("d"));
      this.taskId = (paramJSONObject.isNull("e") ? -1 : paramJSONObject.getInt("e"));
      this.icon = (paramJSONObject.isNull("f") ? null : paramJSONObject.getString("f"));
      this.summary = (paramJSONObject.isNull("g") ? null : paramJSONObject.getString("g"));
      this.hint = (paramJSONObject.isNull("h") ? null : paramJSONObject.getString("h"));
      this.fileSize = (paramJSONObject.isNull("i") ? -1 : paramJSONObject.getInt("i"));
      this.coverUrl = (paramJSONObject.isNull("j") ? null : paramJSONObject.getString("j"));
      this.url = (paramJSONObject.isNull("k") ? null : paramJSONObject.getString("k"));
      this.urlList = (paramJSONObject.isNull("l") ? null : paramJSONObject.getString("l"));
      this.enabled = (paramJSONObject.isNull("m") ? true : paramJSONObject.getBoolean("m"));
      this.visible = (paramJSONObject.isNull("n") ? true : paramJSONObject.getBoolean("n"));
      this.forceUpdate = (paramJSONObject.isNull("o") ? false : paramJSONObject.getBoolean("o"));
      this.extra = (paramJSONObject.isNull("p") ? null : paramJSONObject.getString("p"));
      this.useCookie = (paramJSONObject.isNull("q") ? false : paramJSONObject.getBoolean("q"));
      this.remark = (paramJSONObject.isNull("r") ? null : paramJSONObject.getString("r"));
      this.style = (paramJSONObject.isNull("s") ? 0 : paramJSONObject.getInt("s"));
      this.buttonText = (paramJSONObject.isNull("t") ? "" : paramJSONObject.getString("t"));
      this.hintText = (paramJSONObject.isNull("u") ? "" : paramJSONObject.getString("u"));
      this.groupId = (paramJSONObject.isNull("v") ? -1 : paramJSONObject.getInt("v"));
      this.note = (paramJSONObject.isNull("w") ? "" : paramJSONObject.getString("w"));
      this.columns = (paramJSONObject.isNull("x") ? 0 : paramJSONObject.getInt("x"));
      this.rows = (paramJSONObject.isNull("y") ? 0 : paramJSONObject.getInt("y"));
      return;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Reads the 25 fields in exactly the order toLine writes them. Returns false on a null split, a
   * missing field or a bad number. Fields read before the failure keep their new values.
   */
  public boolean parseLine(String paramString)
  {
    String[] arrayOfString = AppHelper.splitString(paramString, Constants.FIELD_SEPARATOR);
    boolean bool;
    if (arrayOfString == null) {
      bool = false;
    } else {
      bool = false;
      try {
        this.name = arrayOfString[0];
        this.label = arrayOfString[1];
        this.sortOrder = Integer.valueOf(arrayOfString[2]).intValue();
        this.title = arrayOfString[3];
        this.taskId = Integer.valueOf(arrayOfString[4]).intValue();
        this.icon = arrayOfString[5];
        this.summary = arrayOfString[6];
        this.hint = arrayOfString[7];
        this.fileSize = Integer.valueOf(arrayOfString[8]).intValue();
        this.coverUrl = arrayOfString[9];
        this.url = arrayOfString[10];
        this.urlList = arrayOfString[11];
        // Only "1" counts as true. Any other number counts as false.
        this.enabled = (Integer.valueOf(arrayOfString[12]).intValue() == 1);
        this.visible = (Integer.valueOf(arrayOfString[13]).intValue() == 1);
        this.extra = arrayOfString[14];
        this.remark = arrayOfString[15];
        this.forceUpdate = (Integer.valueOf(arrayOfString[16]).intValue() == 1);
        this.style = Integer.valueOf(arrayOfString[17]).intValue();
        this.useCookie = (Integer.valueOf(arrayOfString[18]).intValue() == 1);
        this.buttonText = arrayOfString[19];
        this.hintText = arrayOfString[20];
        this.groupId = Integer.valueOf(arrayOfString[21]).intValue();
        this.note = arrayOfString[22];
        this.columns = Integer.valueOf(arrayOfString[23]).intValue();
        this.rows = Integer.valueOf(arrayOfString[24]).intValue();
        bool = true;
      }
      catch (Exception localException)
      {
      }
    }
    return bool;
  }

  /**
   * Booleans are written as 1 or 0 so parseLine can read them back. Null strings become "null".
   * Every field, including the last, is followed by a separator.
   */
  public String toLine()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(this.name).append(Constants.FIELD_SEPARATOR).append(this.label).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.sortOrder).append(Constants.FIELD_SEPARATOR).append(this.title).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.taskId).append(Constants.FIELD_SEPARATOR).append(this.icon).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.summary).append(Constants.FIELD_SEPARATOR).append(this.hint).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.fileSize).append(Constants.FIELD_SEPARATOR).append(this.coverUrl).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.url).append(Constants.FIELD_SEPARATOR).append(this.urlList).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.enabled?1:0).append(Constants.FIELD_SEPARATOR).append(this.visible?1:0).append(Constants.FIELD_SEPARATOR).append(this.extra).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.remark).append(Constants.FIELD_SEPARATOR).append(this.forceUpdate?1:0).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.style).append(Constants.FIELD_SEPARATOR).append(this.useCookie?1:0).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.buttonText).append(Constants.FIELD_SEPARATOR).append(this.hintText).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.groupId).append(Constants.FIELD_SEPARATOR).append(this.note).append(Constants.FIELD_SEPARATOR);
    localStringBuffer.append(this.columns).append(Constants.FIELD_SEPARATOR).append(this.rows).append(Constants.FIELD_SEPARATOR);
    return localStringBuffer.toString();
  }

  /** Every field, for a view that keeps a state of its own beside the list's row. */
  @Override
  public AppEntry clone()
  {
    try {
      return (AppEntry) super.clone();
    } catch (CloneNotSupportedException localException) {
      // Cloneable is implemented
      throw new AssertionError(localException);
    }
  }

  @Override
  public String toString()
  {
    return super.toString();
  }
}
