/*
 * Serialises suspicious-item records into a JSON array string whose objects carry type, count and
 * info keys, so scan findings can be stored or passed as text.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.core;

import com.cyvibex.supercleanpro.masterantivirus.scan.struct.SuspiciousRecord;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuspiciousRecordJson
{
  // Returns null when the list is empty
  public static String SuspiciousRecordToString(ArrayList<SuspiciousRecord> records)
  {
    String str = null;
    JSONArray jsonArray = new JSONArray();
    Iterator<SuspiciousRecord> iterator = records.iterator();
    while (iterator.hasNext())
    {
      SuspiciousRecord record = iterator.next();
      try
      {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", record.type);
        jsonObject.put("count", record.count);
        jsonObject.put("info", record.info);
        jsonArray.put(jsonObject);
        // The string is rebuilt after each record that succeeds, so it always covers all records
        // added so far; a record that throws is skipped, and two good records give a two-object
        // array.
        str = jsonArray.toString();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    return str;
  }
}
