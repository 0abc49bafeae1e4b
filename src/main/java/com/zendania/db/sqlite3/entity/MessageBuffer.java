/*
 * Stores one buffered message as an id, a type string, the message text and a creation date,
 * exposed through plain getters and setters.
 */
package com.zendania.db.sqlite3.entity;

import java.util.Date;

public class MessageBuffer {
  
  private Long messsageId;
  private String mseesageType;
  private String message;
  /**
   * The getter and setter hand over this same Date instance, so a caller that changes it
   * afterwards also changes this record.
   */
  private Date messageCresteDate;

  public MessageBuffer() {
  }

  public MessageBuffer ( Long messsageId, String mseesageType,
                   String message,
                   Date messageCresteDate) {
    this.messsageId = messsageId;
    this.mseesageType = mseesageType;
    this.message = message;
    this.messageCresteDate = messageCresteDate; 
  }      
  
  public String getMessage() {
	return message;
}

public Date getMessageCresteDate() {
	return messageCresteDate;
}

public Long getMesssageId() {
	return messsageId;
}

public String getMseesageType() {
	return mseesageType;
}

public void setMessage(String message) {
	this.message = message;
}

public void setMessageCresteDate(Date messageCresteDate) {
	this.messageCresteDate = messageCresteDate;
}

public void setMesssageId(Long messsageId) {
	this.messsageId = messsageId;
}

public void setMseesageType(String mseesageType) {
	this.mseesageType = mseesageType;
}
}
