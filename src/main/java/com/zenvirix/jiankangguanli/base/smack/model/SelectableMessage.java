/*
 * Pairs a chat message with a selected flag that callers toggle.
 */
package com.zenvirix.jiankangguanli.base.smack.model;

import com.veltabex.lib.imsmacklib.message.HMMessage;

public class SelectableMessage {

  private HMMessage message;
  private boolean selected = false;
  
  public HMMessage getMessage() {
    return message;
  }
  public void setMessage(HMMessage message) {
    this.message = message;
  }
  public boolean isSelected() {
    return selected;
  }
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Wraps a message with the flag explicitly false. This matches the field default, so every new
   * wrapper starts unselected.
   */
  public static SelectableMessage of(HMMessage message) {
    SelectableMessage selectMessage = new SelectableMessage();

    selectMessage.setMessage(message);
    selectMessage.setSelected(false);

    return selectMessage;
  }
  

}
