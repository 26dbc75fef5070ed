/*
 * Holds one downloadable item's descriptive fields and moves them between three forms: a JSON
 * object whose single-letter keys map to fields, a flat line of values joined by
 * Constants.FIELD_SEPARATOR, and a field-by-field copy made by clone. parseJson and parseLine fill
 * the same fields but in different orders, so a JSON key letter does not tell you a line position.
 * toLine writes the 25 values in exactly the positions parseLine reads them. The state field is in
 * neither the JSON nor the line form; other classes of the package write it, and clone copies it
 * with everything else.
 */
package org.fz.download;

import org.json.JSONObject;

public class AppEntry
  implements Callback, Cloneable
{
  public String buttonText;
  public String coverUrl;
  public boolean enabled;
  public String extra;
  public boolean forceUpdate;
  public int groupId;
  /**
   * locked, expanded and selected are never read or written by parseJson, parseLine or toLine, so
   * they start false and keep whatever other code sets.
   */
  public boolean locked = false;
  public String hint;
  public String hintText;
  public int columns;
  public boolean expanded = false;
  /**
   * Protected, so classes in this package such as DownloadView write it directly (1, 2 or 4 on
   * item callbacks, or the result of AppHelper.getTaskStatus).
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
    // Identifies this type to Callback users; TaskInfo answers "f" instead.
    return "b";
  }

  @Override
  public void parseJson(JSONObject json) {
    // A null object leaves every field as it was.
    if (json == null)
      return;
    // Each absent or JSON-null key falls back to a default: null for most strings, an empty string
    // for t, u and w, -1 for c, e, i and v, true for m and n, false for o and q, and 0 for s, x
    // and y.
    try {
      this.name = (json.isNull("a") ? null : json.getString("a"));
      this.label = (json.isNull("b") ? null : json.getString("b"));
      this.sortOrder = (json.isNull("c") ? -1 : json.getInt("c"));
      this.title = (json.isNull("d") ? null : json.getString("d"));
      this.taskId = (json.isNull("e") ? -1 : json.getInt("e"));
      this.icon = (json.isNull("f") ? null : json.getString("f"));
      this.summary = (json.isNull("g") ? null : json.getString("g"));
      this.hint = (json.isNull("h") ? null : json.getString("h"));
      this.fileSize = (json.isNull("i") ? -1 : json.getInt("i"));
      this.coverUrl = (json.isNull("j") ? null : json.getString("j"));
      this.url = (json.isNull("k") ? null : json.getString("k"));
      this.urlList = (json.isNull("l") ? null : json.getString("l"));
      this.enabled = (json.isNull("m") ? true : json.getBoolean("m"));
      this.visible = (json.isNull("n") ? true : json.getBoolean("n"));
      this.forceUpdate = (json.isNull("o") ? false : json.getBoolean("o"));
      this.extra = (json.isNull("p") ? null : json.getString("p"));
      this.useCookie = (json.isNull("q") ? false : json.getBoolean("q"));
      this.remark = (json.isNull("r") ? null : json.getString("r"));
      this.style = (json.isNull("s") ? 0 : json.getInt("s"));
      this.buttonText = (json.isNull("t") ? "" : json.getString("t"));
      this.hintText = (json.isNull("u") ? "" : json.getString("u"));
      this.groupId = (json.isNull("v") ? -1 : json.getInt("v"));
      this.note = (json.isNull("w") ? "" : json.getString("w"));
      this.columns = (json.isNull("x") ? 0 : json.getInt("x"));
      this.rows = (json.isNull("y") ? 0 : json.getInt("y"));
      return;
    } catch (Exception e) {
      // A value that cannot be read as the requested type throws and lands here, so fields
      // assigned before it already hold new values and the later ones keep their old ones.
      e.printStackTrace();
    }
  }

  /**
   * Needs at least 25 fields. A shorter array or a non-integer in a numeric position returns
   * false, but the fields assigned before the failure are already changed. A flag is true only for
   * the integer 1; any other integer gives false.
   */
  public boolean parseLine(String line)
  {
    String[] fields = AppHelper.splitString(line, Constants.FIELD_SEPARATOR);
    boolean parsed;
    if (fields == null) {
      // A null split result returns false without touching any field.
      parsed = false;
    } else {
      parsed = false;
      try {
        this.name = fields[0];
        this.label = fields[1];
        this.sortOrder = Integer.parseInt(fields[2]);
        this.title = fields[3];
        this.taskId = Integer.parseInt(fields[4]);
        this.icon = fields[5];
        this.summary = fields[6];
        this.hint = fields[7];
        this.fileSize = Integer.parseInt(fields[8]);
        this.coverUrl = fields[9];
        this.url = fields[10];
        this.urlList = fields[11];
        this.enabled = (Integer.parseInt(fields[12]) == 1);
        this.visible = (Integer.parseInt(fields[13]) == 1);
        this.extra = fields[14];
        this.remark = fields[15];
        this.forceUpdate = (Integer.parseInt(fields[16]) == 1);
        this.style = Integer.parseInt(fields[17]);
        this.useCookie = (Integer.parseInt(fields[18]) == 1);
        this.buttonText = fields[19];
        this.hintText = fields[20];
        this.groupId = Integer.parseInt(fields[21]);
        this.note = fields[22];
        this.columns = Integer.parseInt(fields[23]);
        this.rows = Integer.parseInt(fields[24]);
        // Reached only after all 25 positions have been read.
        parsed = true;
      }
      catch (Exception localException)
      {
      }
    }
    return parsed;
  }

  /**
   * A null string is appended as the text "null", which parseLine later reads back as that text
   * rather than as null. Every value, the last one included, is followed by a separator, so 25
   * values give 25 separators.
   */
  public String toLine()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.name).append(Constants.FIELD_SEPARATOR).append(this.label).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.sortOrder).append(Constants.FIELD_SEPARATOR).append(this.title).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.taskId).append(Constants.FIELD_SEPARATOR).append(this.icon).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.summary).append(Constants.FIELD_SEPARATOR).append(this.hint).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.fileSize).append(Constants.FIELD_SEPARATOR).append(this.coverUrl).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.url).append(Constants.FIELD_SEPARATOR).append(this.urlList).append(Constants.FIELD_SEPARATOR);
    // Booleans are written as 1 or 0 to match parseLine's == 1 test.
    buffer.append(this.enabled?1:0).append(Constants.FIELD_SEPARATOR).append(this.visible?1:0).append(Constants.FIELD_SEPARATOR).append(this.extra).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.remark).append(Constants.FIELD_SEPARATOR).append(this.forceUpdate?1:0).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.style).append(Constants.FIELD_SEPARATOR).append(this.useCookie?1:0).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.buttonText).append(Constants.FIELD_SEPARATOR).append(this.hintText).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.groupId).append(Constants.FIELD_SEPARATOR).append(this.note).append(Constants.FIELD_SEPARATOR);
    buffer.append(this.columns).append(Constants.FIELD_SEPARATOR).append(this.rows).append(Constants.FIELD_SEPARATOR);
    return buffer.toString();
  }

  /** Every field, for a view that keeps a state of its own beside the list's row. */
  @Override
  public AppEntry clone()
  {
    try {
      // The copy is shallow: string fields are shared with the original, and every primitive,
      // state included, is copied.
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
