package com.zendania.db.mm;

import android.app.Activity;
import android.os.Message;
import app.scan.EncodingUtils;
import app.scan.ImageUtils;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.db.DebugMessageStore;
import com.zendania.db.MessageStore;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.message.ACKMessage;
import com.zendania.db.data.message.NAKMessage;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.StopUpdateRecord;
import com.zendania.db.sqlite3.entity.MessageBuffer;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.Logger;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.SyncProgressScreen;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class MessageModule {

	public synchronized void sendStoredMessages() throws InterruptedException {

		int cnt;
		//判断网络链接可用否
		if (!NetworkConnection_Manager.isNetworkConnection())
			return;

		int initCnt=MessageStore.getInstance().getNumberOfRecords();
		Logger.info("MessageModule","sendStoredMessage ---- Thread Start.  Id:"+Thread.currentThread().getId());
		for (cnt = initCnt; cnt > 0; cnt = MessageStore.getInstance().getNumberOfRecords()) {
			Logger.info("MessageModule","sendStoredMessages,   cnt is"+cnt);
			if (!NetworkConnection_Manager.isNetworkConnection() && !retryConnectionOnTimeout())
				break;
			// get records from db
			long messageId;
			HeaderRecord headerRecord;
			String messageInString;
			StopUpdateRecord stopRecord;
			StringBuilder logMessage = new StringBuilder();
			
			try {
				MessageBuffer messageBuffer = MessageStore.getInstance().getNextMessage();
				messageInString = messageBuffer.getMessage();
				messageId = messageBuffer.getMesssageId();
				int headerStartIndex = messageInString.indexOf(RecordBase.DELIMITER + "HEADER");
				int headerEndIndex = messageInString.indexOf(RecordBase.DELIMITER + RecordBase.RECORD_END);
				headerEndIndex += RecordBase.DELIMITER.length();
				if(headerStartIndex > -1 && headerEndIndex > headerStartIndex) {
					RecordBase recordBase = RecordBase.toRecordObject(messageInString.substring(headerStartIndex, headerEndIndex));
					if(recordBase instanceof HeaderRecord)
						headerRecord = (HeaderRecord) recordBase;
					else
						headerRecord = null;
				} else {
					headerRecord = null;
				}
				String messageInStringOld = null;
				byte[] imagesBytes=null;
				if(headerRecord != null)
				{
					logMessage.append("\n---| Message Infomation |---");	
					logMessage.append("\tID:\t"+headerRecord.messageID);
					logMessage.append(";\tTime:\t"+headerRecord.timestamp);
					logMessage.append(";\tType:\t"+headerRecord.messageType);
					logMessage.append(";\tThreadId:\t"+Thread.currentThread().getId());
					
					//处理图像数据
					if(headerRecord.messageType.equals("SUP")){
						int imageStartIndex = messageInString.indexOf(ImageRecord.IMAGE_RECORD_BEGIN);
						if(imageStartIndex > -1) {
							String imageString = messageInString.substring(imageStartIndex, messageInString.length() - MessageBase.MESSAGE_END.length());
							String strImage = imageString.substring(ImageRecord.IMAGE_RECORD_BEGIN.length(), imageString.length() - ImageRecord.IMAGE_RECORD_END.length());
							imagesBytes = EncodingUtils.decode(strImage); 
							if(imagesBytes != null) {
								logMessage.append("\tImage:\t" + imagesBytes.length + " bytes");
								int stopTagStartIndex = messageInString.indexOf(RecordBase.DELIMITER + "STPUPD" + RecordBase.DELIMITER);
								int stopTagEndIndex = messageInString.indexOf(RecordBase.DELIMITER + RecordBase.RECORD_END, stopTagStartIndex);
								stopTagEndIndex += RecordBase.DELIMITER.length();
								if(stopTagStartIndex > -1 && stopTagEndIndex > stopTagStartIndex) {
									RecordBase record = RecordBase.toRecordObject(messageInString.substring(stopTagStartIndex, stopTagEndIndex));
									if(record instanceof StopUpdateRecord) {
										stopRecord = (StopUpdateRecord) record;
									}
									else
										stopRecord = null;
								} else {
									stopRecord = null;
								}
							} else {
								stopRecord = null;
							}
							
							messageInStringOld = new String(messageInString);
							messageInString = messageInString.substring(0, imageStartIndex) + MessageBase.MESSAGE_END;
						} else {
							stopRecord = null;
						}
						
					} else {
						stopRecord = null;
					}
					Logger.info("MessageModule","sendStoredMessages  ---| Message Infomation |---" + messageInString.toString());
					Logger.info("MessageModule", "sendStoredMessages  ---| Message Infomation |---" + logMessage.toString());
				} else {
					stopRecord = null;
				}


				//发送消息并处理返回消息
				boolean succeed = true;
				String responseString = null;
				MessageBase incomeMessage = null; 
				String picfile = null;
				try {
					if (!( messageInString.contains("RETRYIMG") || messageInString.contains("REFERENCEIMG") || messageInString.contains("EXCEPTIONIMAGE") )) {
						RouteData.refreshStatus();
						Logger.info("MessageModule","---| sendStoredMessages Send Message start|---"+messageInString);
						try {
							responseString = getConnection(messageInString, headerRecord);
						} catch (TimeoutException e) {
							throw new InterruptedException();
						}
						incomeMessage = MessageBase.toMessageObject(responseString);
						if (incomeMessage instanceof ACKMessage) {
							// ACK: the message was accepted.
						} else if (incomeMessage instanceof NAKMessage) {
							// NAK: handled here, the message still counts as sent.
							dealWithNAK((NAKMessage) incomeMessage, messageInString);
						} else if(incomeMessage == null) {
							//Empty return.
							throw new IOException("Empty Response Result.");
						} else {
							succeed = false;
						}					
						RouteData.config.lastMsgTime=new Date().getTime();
					}
					if(succeed && stopRecord != null) {
						try {
							Logger.info("MessageModule","sendStoredMessages - sendImage_start for stop:" + stopRecord.stopID+" !");
							if (messageInString.contains("RETRYIMG")) {
								//发送图像数据
								responseString = getImageConnection(imagesBytes,"?type=SIGNATURE_IMAGE&stop="+stopRecord.stopID);
							} else if (messageInString.contains("REFERENCEIMG")) {

//****************1.检查Reference Image Data 确认。------- start						                                                                   
								picfile =new String(imagesBytes,"utf-8");
								Logger.info("MessageModule","Send Reference Picture ---- 1.Check Image File:"+picfile);
								//压缩图片
								if(!ImageUtils.compressPicture(picfile)){
									Logger.info("MessageModule","Send Reference Picture ---- 3.Compress Image File failed.");
								}else{
									
									boolean result_exist;
									int retry_times=3;
									while(retry_times>0){
										retry_times--;
										result_exist =new File(picfile).exists();
										if(result_exist){
											boolean result_tmp=false;
											InputStream ips=null;
											try{
												ips=new FileInputStream(picfile);

												int size = ips.available();
												 byte[] buffer = new byte[size]; 
												 ips.read(buffer, 0, size); 
												 ips.close(); 
												Logger.info("MessageModule","Send Reference Picture ---- 3.Sending reference Image. Compress Pic.  size="+size);
												responseString = getImageConnection(buffer,"?type=REFERENCE_IMAGE&stop="+stopRecord.stopID);
												
												Logger.info("MessageModule","Send Reference Picture ---- 4.Sent Image File:"+picfile+"return Msg:"+responseString);
												 if(StringUtils.isNotEmpty(responseString)){
													
													MessageBase imageMessage = MessageBase.toMessageObject(responseString);
													
													if(imageMessage != null && !(imageMessage instanceof NAKMessage)){
														result_tmp=true;
														Logger.info("MessageModule","Send Reference Picture ---- 5.Sent Image File:"+picfile+" success.");
													}else{
														Logger.info("MessageModule","Send Reference Picture ---- 4.1.Sent Image File:"+picfile+"return Nak Msg reTry"+retry_times);
														Thread.sleep(10000);
													}				 							
												 }else{
													Logger.info("MessageModule","Send Reference Picture ---- 4.1.Sent Image File:"+picfile+"return empty Msg reTry"+retry_times);
													Thread.sleep(10000);
												 }
											}catch(IOException except2){
												except2.printStackTrace();
												Logger.info("MessageModule","Send Reference Picture.  Err:"+except2.getMessage());
											}finally{
												if(ips!=null){ips.close();ips=null;}
												if(result_tmp){
													File source= new File(picfile);
													Logger.info("MessageModule","Send Reference Picture ---- 6.Sent Image File:"+picfile+" delete file.");
													File parent_dir=new File(source.getParent());
													if(parent_dir.exists()&&parent_dir.isDirectory()&& parent_dir.list().length==0){
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty try delete folder.");
														boolean delete_tmp=parent_dir.delete(); 
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty delete result:"+String.valueOf(delete_tmp));
													}else{
														Logger.info("MessageModule","Send Reference Picture ---- 7.Folder:"+ picfile+" is not empty, keep folder.");
													}
													retry_times=0;
												}else{
													Logger.info("MessageModule","Send Reference Picture ---- 6.Sent Image File:"+picfile+" failed, keep file.");
												}
												Thread.sleep(1000);
											}

										}else{
											Logger.info("MessageModule","Send Reference Picture    Err:"+picfile+" not exist!");
											Logger.info("MessageModule","Set delete msg flag to true.");
											succeed=true;
										}										
									}
								 }	
//****************2.检查Reference Image Data 确认。------- end

							}else if (messageInString.contains("EXCEPTIONIMAGE")) {
								
//****************1.检查Exception Image Data 确认。------- start						                                                                   
								picfile =new String(imagesBytes,"utf-8");
								Logger.info("MessageModule","Send Exception Picture ---- 1.Check Image File:"+picfile);
								//压缩图片
								if(!ImageUtils.compressPicture(picfile)){
									Logger.info("MessageModule","Send Reference Picture ---- 3.Compress Image File failed.");
								}else{
									
									boolean result_exist;
									int retry_times=3;
									while(retry_times>0){
										retry_times--;
										result_exist =new File(picfile).exists();
										if(result_exist){
											boolean result_tmp=false;
											InputStream ips=null;
											try{
												ips=new FileInputStream(picfile);

												int size = ips.available();
												 byte[] buffer = new byte[size]; 
												 ips.read(buffer, 0, size); 
												 ips.close(); 
												Logger.info("MessageModule","Send Exception Picture ---- 3.Sending reference Image. Compress Pic.  size="+size);
												responseString = getImageConnection(buffer,"?type=ATTEMPT_IMAGE&stop="+stopRecord.stopID);
												
												Logger.info("MessageModule","Send Exception Picture ---- 4.Sent Image File:"+picfile+"return Msg:"+responseString);
												 if(StringUtils.isNotEmpty(responseString)){
													
													MessageBase imageMessage = MessageBase.toMessageObject(responseString);
													
													if(imageMessage != null && !(imageMessage instanceof NAKMessage)){
														result_tmp=true;
														Logger.info("MessageModule","Send Exception Picture ---- 5.Sent Image File:"+picfile+" success.");
													}else{
														Logger.info("MessageModule","Send Exception Picture ---- 4.1.Sent Image File:"+picfile+"return Nak Msg reTry"+retry_times);
														Thread.sleep(10000);
													}				 							
												 }else{
													Logger.info("MessageModule","Send Exception Picture ---- 4.1.Sent Image File:"+picfile+"return empty Msg reTry"+retry_times);
													Thread.sleep(10000);
												 }
											}catch(IOException except2){
												except2.printStackTrace();
												Logger.info("MessageModule","Send Exception Picture.  Err:"+except2.getMessage());
											}finally{
												if(ips!=null){ips.close();ips=null;}
												if(result_tmp){
													File source= new File(picfile);
													Logger.info("MessageModule","Send Exception Picture ---- 6.Sent Image File:"+picfile+" delete file.");
													File parent_dir=new File(source.getParent());
													if(parent_dir.exists()&&parent_dir.isDirectory()&& parent_dir.list().length==0){
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty try delete folder.");
														boolean delete_tmp=parent_dir.delete(); 
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ parent_dir.getAbsolutePath()+" is empty delete result:"+String.valueOf(delete_tmp));
													}else{
														Logger.info("MessageModule","Send Exception Picture ---- 7.Folder:"+ picfile+" is not empty, keep folder.");
													}
													retry_times=0;
												}else{
													Logger.info("MessageModule","Send Exception Picture ---- 6.Sent Image File:"+picfile+" failed, keep file.");
												}
												Thread.sleep(1000);
											}

										}else{
											Logger.info("MessageModule","Send Reference Picture    Err:"+picfile+" not exist!");
											Logger.info("MessageModule","Set delete msg flag to true.");
											succeed=true;
										}										
									}
								 }	
							} else {
								Logger.info("MessageModule","sendStoredMessage ---- sendImage error for stop:"+stopRecord.stopID+" ! Can't find image file:"+picfile+"Set delete msg flag to true.");
								succeed=true;
							}
							Logger.info("MessageModule","sendStoredMessage ---- sendImage_end   for stop:" + stopRecord.stopID+" !");
						} catch(Exception except){
							Logger.error("MessageModule", "sendStoredMessage ---- Err: "+except.getMessage(), except);
							except.printStackTrace();
							Logger.info("MessageModule","sendStoredMessage ---- Failed to send image data for stop " + stopRecord.stopID+" ! except=");
						}
					}

					if (StringUtils.isNotEmpty(responseString))
						incomeMessage = MessageBase.toMessageObject(responseString);
					if(incomeMessage != null && !(incomeMessage instanceof ACKMessage) && messageInStringOld != null) {
						Logger.info("MessageModule","sendStoredMessage ---- Failed to send image data for stop " + stopRecord.stopID+" ! Set delete msg flag to false.");
						if (!(messageInString.contains("RETRYIMG") || messageInString.contains("REFERENCEIMG")) ){
							int offset = messageInStringOld.indexOf("IMGnDATA");
							if(offset <= 0)
							{
								System.out.println("Failed to update the message. The image data will be lost.");
								succeed=true;
							}
							else
							{
								StringBuffer sb = new StringBuffer();
								sb.append(messageInStringOld.substring(0, offset));
								sb.append("RETRYIMG");
								offset += 8;
								sb.append(messageInStringOld.substring(offset, messageInStringOld.length()));
								MessageStore.getInstance().updateRecord(messageId, sb.toString());
								System.out.println("Succeed to update the message. The image data will be sent again in next round.");
								
								succeed=false;
							}
							
						}else{
							succeed = false;	
						}
						
					}
					
					if(succeed){
						// clear the sent record from db
						MessageStore.getInstance().deleteRecord(messageId);
						DebugMessageStore.putRecord("Last Delete Msg Time", RouteData.getCurrentTime());
						
						//Delete the sent image file.
						if (picfile != null) {
							try {
								File file = new File(picfile);
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception except) {
							}
						}
					}
					RouteData.refreshStatus();
				} catch (IOException e) {
					Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e.getMessage(),e);
					RouteData.refreshStatus();
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e1) {
						Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);
						System.out.println("Failed to sleep.");
					}
					RouteData.config.lastMsgTime=new Date().getTime();
					throw new NetworkException(e.getMessage());
				}
				

			} catch (NetworkException e1) {
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);				
			} catch (InterruptedException e1) {
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e1.getMessage(),e1);	
				throw e1;								
			} catch (Exception e2) {
				Logger.error("MessageModule", "sendStoredMessage ---- Except:"+e2.getMessage(),e2);
				e2.printStackTrace();
				System.out.println(" Exception in getMessage "+e2.toString());
			} 
			
		} 


		Logger.info("MessageModule","sendStoredMessage ---- Thread Exit.  Id:"+Thread.currentThread().getId());

		if(initCnt!=cnt){
			Activity currentScreen=mainApp.getInstance().getCurrentActivity();
			if(currentScreen instanceof MainMenuScreen){
				Message msg = new Message();
				msg.setTarget(((SyncProgressScreen)currentScreen).getMessageHandler());
				msg.what = 60001;
				msg.sendToTarget();
			}
		}


	}

	
}
