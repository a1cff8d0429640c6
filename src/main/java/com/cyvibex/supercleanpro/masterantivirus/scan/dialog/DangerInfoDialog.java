/*
 * Shows the details of one detected threat in a dialog with no title: icon, app name, virus name,
 * path, size and time, plus a single button. Callers set the values through the setters before the
 * dialog is first shown. onCreate copies them into the layout's views, so setter calls made after
 * creation do not change what is displayed. The button calls the optional listener and then
 * dismisses the dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class DangerInfoDialog
extends Dialog
{
  private DialogInterface.OnClickListener clickListener = null;
  private android.view.View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      if (clickListener != null) {
        // The listener gets a null dialog and which = 1, so it must not use its DialogInterface
        // parameter.
        clickListener.onClick(null, 1);
      }
      dismiss();
    }
  };
  private TextView buttonView = null;
  /**
   * These defaults are label prefixes; each setter replaces the whole text, so callers must
   * include any label they want shown.
   */
  private String buttonText = "Cancel";
  private String time = "Time:  ";
  private String size = "Size:  ";
  private String path = "Path:  ";
  private String virusName = "Virus name:  ";
  private String name = "";
  private Drawable icon = null;
  private TextView timeView = null;
  private TextView sizeView = null;
  private TextView pathView = null;
  private TextView virusNameView = null;
  private TextView nameView = null;
  private ImageView iconView = null;
  
  public DangerInfoDialog(Context context)
  {
    super(context);
  }
  
  public void setButton(String text, DialogInterface.OnClickListener listener)
  {
    buttonText = text;
    clickListener = listener;
  }
  
  public void setIcon(Drawable drawable)
  {
    icon = drawable;
  }
  
  public void setName(String value)
  {
    name = value;
  }
  
  public void setPath(String value)
  {
    path = value;
  }
  
  public void setSize(String value)
  {
    size = value;
  }
  
  public void setTime(String value)
  {
    time = value;
  }
  
  public void setVirusName(String value)
  {
    virusName = value;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // Must run before setContentView, since a window feature cannot be requested once content has
    // been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.danger_info_dialog);
    iconView = ((ImageView)findViewById(R.id.danger_dialog_icon));
    nameView = ((TextView)findViewById(R.id.danger_dialog_name));
    virusNameView = ((TextView)findViewById(R.id.danger_dialog_vname));
    pathView = ((TextView)findViewById(R.id.danger_dialog_path));
    sizeView = ((TextView)findViewById(R.id.danger_dialog_size));
    timeView = ((TextView)findViewById(R.id.danger_dialog_time));
    buttonView = ((TextView)findViewById(R.id.danger_dialog_button));
    // With no icon set, the background is simply cleared rather than failing.
    iconView.setBackground(icon);
    nameView.setText(name);
    virusNameView.setText(virusName);
    pathView.setText(path);
    sizeView.setText(size);
    timeView.setText(time);
    buttonView.setText(buttonText);
    buttonView.setOnClickListener(buttonClickListener);
  }
}
