/*
 * Drives the signature step for the selected stop: the driver either draws on a GestureOverlayView
 * or shows a camera photo, enters a POD name and picks a delivery code. The constructor restores
 * the view from RouteData and the stop's StopStandbyRecord, then builds the delivery code list,
 * which may need a background request that reports back through handler. Accept calls getLabel,
 * which runs saveStopData; that persists the POD name and code and, when there is a gesture or new
 * photo, calls captureSignature. captureSignature renders the gesture or copies the photo,
 * compresses it and stores the bytes in RouteData. saveSignature and restoreSignature carry the
 * current gesture or photo across a disk cache, falling back to a Bundle; most shared state lives
 * in static fields of RouteData and StopSignScreen.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;
import app.scanner.barcode.LabelProvider;

import com.zendania.android.bluetooth.BluetoothScanner.BluetoothEvent;
import com.zendania.android.demo.R;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.mm.TimeoutException;
import com.zendania.kit.ProgressDialogHelper;
import com.zendania.log.Logger;
import com.zendania.ui.CameraScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.RouteData;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.StopSignScreen;
import com.zendania.ui.base.BaseBlock;
import com.zendania.ui.MessageDialogs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 签名Block
 */

public class StopSignatureBlock extends BaseBlock  implements View.OnClickListener,
BarcodeScanListener, LabelProvider {

	/**
	 * Static, so the constructor's assignment through this.routeType is seen by every instance; it
	 * is passed on to CameraScreen, while the required-marker and code-source checks read
	 * StopSignScreen.routeType instead.
	 */
	public static String routeType = "";

	/**
	 * Set in the constructor to true only for route types "C", "M" and "R"; chooses which branch
	 * buildDeliveryCodes takes.
	 */
	private boolean useCustomerCodes = true;

	/**
	 * Once true it is never reset here, so buildDeliveryCodes starts at most one host request per
	 * block; the worker sets it whether the request ends normally or throws.
	 */
	private boolean deliveryCodeFetchFailed = false;

	/**
	 * Colour, inset and thumbnail size come from resources in the constructor and are passed to
	 * Gesture.toBitmap in captureSignature.
	 */
	private int gestureColor;
	private int gestureInset;
	private int thumbnailWidth;
	private int thumbnailHeight;
	/**
	 * True when the overlay holds a restored gesture. Together with signatureView.isEnabled() it
	 * picks the gesture branch over the photo branch in compressBitmap and captureSignature.
	 */
	private boolean signatureDrawn = false;
	/**
	 * Photo set by showSignatureImage; captureSignature copies it, and recycleBitmaps recycles it.
	 */
	private Bitmap signaturePicture = null;
	/**
	 * The no-argument Handler binds to the thread that builds the block. Message 0 from the
	 * delivery code worker dismisses the spinner and rebuilds the codes on that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				StopSignatureBlock.this.spinner.dismissProgress();
				StopSignatureBlock.this.refreshDeliveryCodes();
			}
			super.handleMessage(msg);
		}
	};
	private Context context;

	/** POD name输入框 */
	private EditText podEditText;

	/** 最近一次提交的POD name */
	public static String podName;

	private TextView deliveryCodeView;
	
	private TextView requiredAsterisk;

	private GestureOverlayView signatureView;

	private TextView signatureOverlay;

	private ImageView signatureImage;

	private boolean doSignature;

	/** 弹出框控件 */
	private ProgressDialogHelper spinner;

	/** deliveryCode数组 */
	String[] deliveryCodes;

	/** 选中的deliveryCode字符串 */
	private String selectedDeliveryCode = "";

	/** 选中的deliveryCode下标 */
	int selectedDeliveryIndex = 0;

	/**
	 * Holds the POD name and actual delivery code for the selected stop; saveStopData writes it
	 * back through StopStandbyStore.
	 */
	StopStandbyRecord standbyRecord;

	/**
	 * Keeps RouteData.signatureGesture in step with the overlay: null while a stroke is in
	 * progress, and the overlay's full gesture once a stroke ends.
	 */
	private class SignatureGestureListener implements
	GestureOverlayView.OnGestureListener {

		@Override
		public void onGesture(GestureOverlayView overlay,
				MotionEvent event) {

		}

		/**
		 * getGesture returns every stroke so far, not only the last one. A gesture shorter than 1
		 * pixel, such as a tap, clears the overlay without animation. The view size is then
		 * recorded into StopSignScreen, and any failure while doing so is ignored.
		 */
		@Override
		public void onGestureEnded(
				GestureOverlayView overlay,
				MotionEvent event) {
			Gesture gesture = overlay
					.getGesture();
			RouteData.signatureGesture = gesture;
			if (gesture.getLength() < 1.0F) {
				overlay.clear(false);
				StopSignatureBlock.this.signatureOverlay
				.setVisibility(View.INVISIBLE);
			}
			try {
				getSignatureHeight();
				getSignatureWidth();
			} catch (Exception e) {
				;
			}
		}

		/**
		 * Shows the hint text again when the overlay cancels a stroke.
		 */
		@Override
		public void onGestureCancelled(
				GestureOverlayView arg0, MotionEvent arg1) {
			StopSignatureBlock.this.signatureOverlay
			.setVisibility(View.VISIBLE);
		}

		/**
		 * Clears the stored gesture at the start of a stroke, so a half-drawn signature is not
		 * saved.
		 */
		@Override
		public void onGestureStarted(GestureOverlayView arg0,
				MotionEvent arg1) {
			RouteData.signatureGesture = null;
			StopSignatureBlock.this.signatureOverlay
			.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 构造，像刷新页面,设置是否拍照显示status
	 * 
	 * @param context 上下文
	 * @param routeType 从ROUTE页面传递过来的routeType
	 */
	@SuppressWarnings("deprecation")
	public StopSignatureBlock(Context context, String routeType) {
		// The layout must be set before any findViewById call below.
		super(context);
		this.context = context;
		this.routeType = routeType;
		
		setLayout(R.layout.stop_sign_block);

		// Dereferences RouteData.selectedStop without a check, so the stop must be selected before
		// the block is built; later code also reads it unguarded.
		standbyRecord = StopStandbyRecord.getObjectByStopId(RouteData.selectedStop.stopDetail.stopID);

		// 获取控件对象，设置点击监听器
		podEditText = (EditText) findViewById(R.id.stop_sign_pod_ET);
		requiredAsterisk = (TextView) findViewById(R.id.pod_required_asterisk);
		deliveryCodeView = (TextView) findViewById(R.id.stop_sign_deliverycode_ET);
		LinearLayout signatureLayout = (LinearLayout) findViewById(R.id.stop_sign_layout);

		ImageView signatureClearButton = (ImageView) findViewById(R.id.stop_sign_clear);
		ImageView signatureCameraButton = (ImageView) findViewById(R.id.stop_sign_camera);
		Button signatureAcceptButton = (Button) findViewById(R.id.stop_sign_accept);

		signatureClearButton.setOnClickListener(this);
		signatureCameraButton.setOnClickListener(this);
		signatureAcceptButton.setOnClickListener(this);

		AnimationUtils.loadAnimation(getContext(), R.anim.textview_rotate).setFillAfter(true);

		// Casts the context to Activity; the same cast is used later for startActivityForResult.
		Resources resources = ((Activity) context).getResources();
		gestureColor = resources.getColor(R.color.gesture_color);
		gestureInset = ((int) resources.getDimension(R.dimen.gesture_thumbnail_inset));
		thumbnailWidth = ((int) resources.getDimension(R.dimen.gesture_thumbnail_width));
		thumbnailHeight = ((int) resources.getDimension(R.dimen.gesture_thumbnail_height));

		signatureView = ((GestureOverlayView) findViewById(R.id.stop_sign_signature));
		signatureOverlay = ((TextView) findViewById(R.id.stop_sign_signature_overlay));
		signatureImage = ((ImageView) findViewById(R.id.stop_sign_signature_image));

		// Chooses which "Y" flag shows the required marker: the stop's own flag for route type
		// "S", and the customer config flag for any other type. For example, type "C" with config
		// flag "Y" shows the asterisk, while a missing config hides it.
		CustomerConfigRecord customerConfig = null;
		if(RouteData.selectedStop != null){
			customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
		}

		//设置是否显示POD Required标志
		if ((StopSignScreen.routeType.equals("S")
				&& (RouteData.selectedStop != null)
				&& (RouteData.selectedStop.stopDetail.signatureRequired.equals("Y")))
				|| (!StopSignScreen.routeType.equals("S")
						&& (customerConfig != null)
						&& (customerConfig.customerConfigDetail.signatureRequired.equals("Y")))) {
			requiredAsterisk.setVisibility(View.VISIBLE);
		} else {
			requiredAsterisk.setVisibility(View.INVISIBLE);
		}

		// 如果需要pod image，还原pod image，否则打开拍照
		if (RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y")) {
			// When a POD image is required, the camera and clear buttons are hidden in both
			// branches. An already captured bitmap is shown again; otherwise the area is cleared,
			// CameraScreen opens with request code 1, and cached signature data is removed.
			if (RouteData.signatureBitmap != null) {
				this.showSignatureImage(RouteData.signatureBitmap);
				signatureCameraButton.setVisibility(View.GONE);
				signatureClearButton.setVisibility(View.GONE);
			} else {
				// 清空签名显示区域
				this.clearSignature();
				signatureCameraButton.setVisibility(View.GONE);
				signatureClearButton.setVisibility(View.GONE);
				// 点击拍照
				Intent itCamera = new Intent(context, CameraScreen.class);
				itCamera.putExtra("routeType", routeType);
				itCamera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) context).startActivityForResult(itCamera, 1);
				// 清除缓存中签名数据
				this.clearDiskCache();
			}
		}

		// 显示还原保存的signature
		if (RouteData.selectedStop.signature != null) {
			// A gesture already saved on the stop is shown read-only: the overlay is disabled so
			// nothing can be drawn over it.
			signatureOverlay.setVisibility(View.INVISIBLE);
			signatureView.setEnabled(false);
			signatureDrawn = true;
			RouteData.signatureGesture = RouteData.selectedStop.signature;

			// A fade offset of 600000 ms (ten minutes) keeps the restored strokes visible.
			signatureView.setFadeOffset(600000);
			// setGesture is posted so that it runs after the view has been laid out; a failure is
			// only logged.
			signatureView.post(new Runnable() {
				public void run() {
					try {
						signatureView
						.setGesture(RouteData.signatureGesture);
					}catch (Exception _x) {
						Logger.error("StopSignatureBody","Set Signature Error:" + _x.getMessage());
					}
				}
			});
		} else {
			// Without a saved gesture, any photo already captured in RouteData is shown instead.
			RouteData.signatureGesture = null;
			signatureDrawn = false;
			if (RouteData.signatureBitmap != null) {
				showSignatureImage(RouteData.signatureBitmap);
			}
		}
		signatureView.addOnGestureListener(new SignatureGestureListener());

		// Read from the hosting activity's intent, defaulting to true; when false the POD field
		// and the delivery code view are locked and the code picker gets no listener.
		doSignature = getCurrentActivity().getIntent().getBooleanExtra("doSignature", true);

		//还原保存的POD name
		if (standbyRecord.getPodName() != null) {
			// Puts the cursor after the restored name.
			podEditText.setText(standbyRecord.getPodName());
			podEditText.setSelection(standbyRecord.getPodName().length());
		}

		//设置选中的deliveryCode显示
		if ((RouteData.selectedStop.deliveryCode != null)
				&& (RouteData.selectedStop.deliveryCode.length() > 0)) {
			// A code already chosen on the stop takes precedence over the one stored in the
			// standby record.
			deliveryCodeView.setText(RouteData.selectedStop.deliveryCode);
		} else {
			deliveryCodeView.setText(standbyRecord.getActualDeliveryCode());
		}

		if (!doSignature) {
			podEditText.setClickable(doSignature);
			podEditText.setEnabled(doSignature);
			deliveryCodeView.setClickable(doSignature);
		} else if (doSignature) {
			podEditText.setClickable(doSignature);
			podEditText.setEnabled(doSignature);
			podEditText.setSelection(standbyRecord.getPodName().length());
			deliveryCodeView.setClickable(doSignature);
			deliveryCodeView.setOnClickListener(this);
		}

		//重置signature数据
		if ((RouteData.signatureRecord == null)
				|| (!RouteData.signatureRecord.stopID.equals(RouteData.selectedStop.stopDetail.stopID))) {
			// Clears the image view when the signature record is missing or belongs to a different
			// stop, so another stop's image is not shown.
			signatureImage.destroyDrawingCache();
			signatureImage.setImageBitmap(null);
			signatureImage.setBackgroundDrawable(null);
		}

		//是否使用客户配置中的deliveryCodes
		this.useCustomerCodes = (StopSignScreen.routeType.equals("C"))
				|| (StopSignScreen.routeType.equals("M"))
				|| (StopSignScreen.routeType.equals("R"));
		//deliveryCodes赋值
		refreshDeliveryCodes();

	}

	/**
	 * 字节码，图片字节数组的压缩，
	 * 将Bitmap作为参数传入，配置输出格式，配置压缩率，压缩后转换成byte[]
	 * @param originalBitmap 原始的图片
	 * @return 压缩后的图片字节数组，传入为NULL时返回NULL
	 */
	private byte[] compressBitmap(Bitmap originalBitmap) {
		// Encoding follows the same test captureSignature uses: a gesture is written as PNG, where
		// the quality value has no effect, and a photo is written as JPEG at quality 80.
		if (originalBitmap == null) {
			return null;
		}
		// 创建用于输出的字节数组输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// 手写签名用PNG，拍照图片用JPEG
		if ((signatureDrawn) || signatureView.isEnabled()) {
			originalBitmap.compress(
					Bitmap.CompressFormat.PNG,
					50,
					out);
		} else {
			originalBitmap.compress(
					Bitmap.CompressFormat.JPEG,
					80,
					out);
		}

		// 将流中的数据通过toByteArray()转换成字节数组，然后关闭流
		byte[] bytes = out.toByteArray();
		// Closing a ByteArrayOutputStream has no effect, so the bytes taken before close stay
		// valid.
		System.out.println("btyeBitmap.length=" + bytes.length);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 清除签名signature
	 */
	private void clearSignature() {
		// 重置页面显示
		signatureImage.setImageBitmap(null);
		// Hides the photo view and resets the overlay to a drawable, empty state. It also drops
		// every stored copy of the gesture and the saved bytes, so saveStopData finds nothing to
		// capture.
		signatureImage.setVisibility(View.GONE);
		// 清空签名
		signatureView.setFadeOffset(10L);
		// Because the fade offset was just set to 10 ms, clear(true) fades the strokes out almost
		// at once. The offset then returns to ten minutes so that new strokes stay visible.
		signatureView.clear(true);
		signatureView.setEnabled(true);
		signatureDrawn = false;
		signatureView.setFadeOffset(600000L);
		RouteData.selectedStop.signature = null;

		RouteData.signatureGesture = null;
		RouteData.savedSignatureData = null;
	}

	/**
	 * 回收signature相关连的Bitmap对象
	 */
	private void recycleBitmaps() {
		// Recycles the preview and the photo only if they are not already recycled.
		// RouteData.signatureBitmap is only set to null here, not recycled.
		if ((RouteData.previewBitmap != null)
				&& (!RouteData.previewBitmap.isRecycled())) {
			RouteData.previewBitmap.recycle();
			RouteData.previewBitmap = null;
		}
		if ((signaturePicture != null)
				&& (!signaturePicture.isRecycled())) {
			signaturePicture.recycle();
			signaturePicture = null;
		}
		RouteData.savedSignatureData = null;
		RouteData.signatureBitmap = null;
	}

	/**
	 * 清除下缓存 SIGN_GESTURE、SIGN_PIC
	 */
	private void clearDiskCache() {
		// Removes both cache keys so that restoreSignature cannot bring back a signature the user
		// discarded; a cache failure is only logged.
		try {
			app.core.config.ConfigLoader diskCache = new app.core.config.ConfigLoader();
			diskCache.remove("SIGN_PIC");
			diskCache.remove("SIGN_GESTURE");
		} catch (Exception e) {
			Logger.error("StopSignatureBody", "Init disk cache failed，use android state save signature."
					+ e.getMessage(), e);
		}
	}

	/**
	 * To build the delivery codes that are used in the status page spinner.
	 * In some cases the delivery codes must be fetched from the host before
	 * they can be filled into the spinner; then null is returned and the codes
	 * are rebuilt once the request has finished.
	 * 目的：基于RouteData.selectedStop.stopDetail.customerID查询得到客户代码组，数组首项为“SET EMPTY”，
	 * 如果数组长度为0，返回默认数组“No Delivery Codes Defined.”
	 */
	private String[] buildDeliveryCodes() {
		// Returns null only while a host request is in progress; the handler rebuilds the list
		// when the request ends.
		String[] codes = null;
		if (this.useCustomerCodes) {	//如果使用客户代码组
			CustomerConfigRecord ccr = RouteData
					.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
			Vector dcs = null;
			if (ccr != null)
				dcs = ccr.getDeliveryCodes();
			// Index 0 is always "SET EMPTY", which the picker treats as clearing the code. For
			// example, customer codes [A, B] give [SET EMPTY, A, B]. Without codes, the result is
			// a single informational entry.
			if ((dcs != null) && (dcs.size() != 0)) {
				codes = new String[1 + dcs.size()];
				codes[0] = "SET EMPTY";
				for (int j = 0; j < dcs.size(); j++)
					codes[(j + 1)] = ((String) dcs.elementAt(j));
			} else {
				codes = new String[1];
				codes[0] = "No Delivery Codes Defined.";
			}
		} else if (this.useCustomerCodes == false) {
			// A request is made only when the stop needs a list, the customer's codes are not
			// cached yet, and no earlier attempt was made.
			if ((RouteData.selectedStop.needDeliveryCodeList.equals("Y"))
					&& (!RouteData.cachedValues.containsKey(RouteData.selectedStop.stopDetail.customerID))
					&& (!this.deliveryCodeFetchFailed)) {
				if (this.spinner == null)
					this.spinner = new ProgressDialogHelper();
				// The spinner stays up until either the handler message or showDeliveryCodeError
				// dismisses it.
				this.spinner.showProgress();
				new Thread() {
					public void run() {
						try {
							// When an update is already running, no DCL request is sent. The loop
							// checks once a second and, on the 11th check (i reaches 10), forces
							// isUpdating to false after about 10 seconds of sleeping.
							if (RouteData.isUpdating) {
								// 等待正在进行的更新，最多约10秒
								int i = 0;
								while (RouteData.isUpdating) {
									if (i++ >= 10) {
										RouteData.isUpdating = false;
										break;
									}
									try {
										Thread.sleep(1000L);
									} catch (Exception _x) {
									}
								}
							} else {
								// Asks the host for the customer's delivery code list;
								// TimeoutException and other failures go to the catch blocks
								// below.
								RouteData.messageModule.sendRequest("DCL",
										RouteData.selectedStop.stopDetail.customerID,
										"", "");
							}
							// Setting the flag before the rebuild makes the rebuilt list come from
							// the cached branch instead of starting another request, even if no
							// codes arrived.
							StopSignatureBlock.this.deliveryCodeFetchFailed = true;
							Message msg = new Message();
							msg.setTarget(StopSignatureBlock.this.handler);
							msg.what = 0;
							msg.sendToTarget();
						} catch (TimeoutException e) {
							// Errors are raised on the worker thread, so showDeliveryCodeError
							// posts the dismissal and the message to the handler.
							StopSignatureBlock.this.deliveryCodeFetchFailed = true;
							StopSignatureBlock.this.showDeliveryCodeError();
						} catch (Exception e) {
							e.printStackTrace();
							StopSignatureBlock.this.deliveryCodeFetchFailed = true;
							StopSignatureBlock.this.showDeliveryCodeError();
						}
					}
				}.start();
			} else {
				System.out.println("no get DCL");
				// This branch uses the codes cached under the customer ID, if any. An empty or
				// missing cache entry falls through to the single "No Delivery Codes Defined."
				// entry.
				if ((RouteData.selectedStop.needDeliveryCodeList.equals("Y"))
						&& (RouteData.cachedValues.containsKey(RouteData.selectedStop.stopDetail.customerID))) {
					Vector dcs = (Vector) RouteData.cachedValues
							.get(RouteData.selectedStop.stopDetail.customerID);
					if ((dcs != null) && (dcs.size() != 0)) {
						codes = new String[1 + dcs.size()];
						codes[0] = "SET EMPTY";
						for (int j = 0; j < dcs.size(); j++) {
							codes[(j + 1)] = ((String) dcs.elementAt(j));
						}
						return codes;
					}
				}
				codes = new String[1];
				codes[0] = "No Delivery Codes Defined.";
			}
		}
		return codes;
	}

	/**
	 * 保存页面数据
	 * 注解： to save the data on the pages and stage them for a sync to the host.
	 */
	private void saveStopData() {
		//设置各种变量，如POD Name、最后操作Stop
		StopDetailBlock.podName = podEditText.getText().toString().trim();
		// saveStopData writes the trimmed POD name to StopDetailBlock.podName and
		// RouteData.lastMessage. The stop's address name goes into lastLoadRouteId.
		RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;

		String str = podEditText.getText().toString().trim();
		RouteData.lastMessage = str;

		standbyRecord.setPodName(str);
		standbyRecord.setActualDeliveryCode(deliveryCodeView.getText().toString());
		// Saves the standby record under its stop ID, so the constructor can restore the name and
		// code the next time.
		StopStandbyStore.putRecord(standbyRecord.getStopId(), standbyRecord.toRecordString());

		if ((RouteData.signatureGesture == null)
				&&  (signatureView.isEnabled() || !StopSignScreen.imageUpdated)){
			// No gesture, and either the overlay is still drawable or no new photo was shown,
			// means there is nothing to capture. The stored bytes are cleared; this needs
			// RouteData.signatureRecord to be non-null.
			RouteData.savedSignatureData = null;
			RouteData.signatureRecord.imageData = null;
		} else {
			// The view size is recorded before capture, while the overlay is still laid out.
			getSignatureHeight();
			getSignatureWidth();

			captureSignature();
		}
	}

	@Override
	public void onBarcode(String barcode) {
		// Scans are refused with an error beep while RouteData.sessionActive is set.
		if (RouteData.sessionActive) {
			Logger.info("OHandset.vibrate", "OHandset.vibrate for:stopsifnaturescan??? Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
			return;
		}
		boolean bool = StopSignScreen.routeType.equals("S");
		// Both route type branches act alike: a special stop ID barcode starts
		// RouteData.captureSignature(null) if the scanner can capture images. Any other barcode
		// gets the invalid-barcode error.
		boolean isSignatureBarcode = RouteData.isSpecialStopId(barcode);
		if (bool) {
			if (isSignatureBarcode) {
				if (!RouteData.signatureCapture.canCaptureImage()) {
					MessageDialogs.showError(
							RouteData.resources.alertTitle,
							"\nThis scanner can not capture signature image.");
					return;
				}
				RouteData.captureSignature(null);
				return;
			}
		} else if (isSignatureBarcode) {
			if (!RouteData.signatureCapture.canCaptureImage()) {
				MessageDialogs.showError(RouteData.resources.alertTitle,
						"\nThis scanner can not capture signature image.");
				return;
			}
			RouteData.captureSignature(null);
			return;
		}
		MessageDialogs.showError(RouteData.resources.alertTitle,
				"\nInvalid signature barcode.");
	}

	/**
	 * 重新生成deliveryCodes
	 */
	private void refreshDeliveryCodes() {
		// May leave deliveryCodes null while a request is pending; the picker then does nothing.
		deliveryCodes = buildDeliveryCodes();
	}

	/**
	 * 在UI线程关闭进度框并提示获取deliveryCode失败
	 */
	private void showDeliveryCodeError() {
		// Safe to call from the worker thread, because the dialog work runs through handler.post.
		handler.post(new Runnable() {
			public void run() {
				if (StopSignatureBlock.this.spinner != null) {
					StopSignatureBlock.this.spinner.dismissProgress();
				}
				MessageDialogs
				.showError(RouteData.resources.alertTitle,
						"\nFailed to get Delivery Code List. Try again.");
			}
		});
	}

	/**
	 * 方法用来显示拍照采集的签名图片文件
	 * 
	 * @param signBitmap 捕捉签名位图
	 */
	public void showSignatureImage(Bitmap signBitmap) {
		// signBitmap must not be null, since isRecycled is called on it. A recycled bitmap is
		// ignored.
		if ((this.signatureImage != null)
				&& (!signBitmap.isRecycled())) {
			signatureImage.setImageBitmap(null);
			signatureImage.setImageBitmap(signBitmap);
			signatureImage.setVisibility(View.VISIBLE);
			signatureOverlay.setVisibility(View.GONE);
			signatureView.setFadeOffset(10L);
			signatureView.clear(true);
			signatureView.setFadeOffset(600000L);
			signatureView.setEnabled(false);
			signatureDrawn = false;
			// Turning off the overlay and signatureDrawn switches capture and compression to the
			// photo branch. imageUpdated tells saveStopData to capture even without a gesture.
			this.signaturePicture = signBitmap;
			RouteData.previewBitmap = null;
			StopSignScreen.imageUpdated = true;
		}
	}

	/**
	 * Makes the same view switch for a URI but leaves signaturePicture and imageUpdated unchanged,
	 * so a later capture uses whatever photo was set before.
	 */
	public void showSignatureUri(Uri uri) {
		if (signatureImage != null) {
			signatureImage.setImageURI(null);
			signatureImage.setImageURI(uri);
			signatureImage.setVisibility(View.VISIBLE);
			signatureOverlay.setVisibility(View.GONE);
			signatureView.setFadeOffset(10L);
			signatureView.clear(true);
			signatureView.setFadeOffset(600000L);
			signatureView.setEnabled(false);
			signatureDrawn = false;
		}
	}

	/**
	 * 从缓存中还原签名图片
	 * 
	 * @param bundle
	 */
	public void restoreSignature(Bundle bundle) {
		// Lookup order is the disk gesture, then the disk picture, then the Bundle. The Bundle is
		// read only when the disk yields nothing, and there a gesture key wins over a picture key.
		Bitmap bitmap = null;
		Gesture gesture = null;
		app.core.config.ConfigLoader diskCache = null;
		try {
			//实例化磁盘缓存，用以从缓存中取出签名数据
			diskCache = new app.core.config.ConfigLoader();
		} catch (Exception e1) {
			Logger.error("StopSignatureBody", "Init disk cache failed，use android state save signature." + e1.getMessage(), e1);
		}
		if (diskCache != null) {	//如果缓存实例化成功
			Parcel parcel1 = null;
			try {
				parcel1 = diskCache.readParcel("SIGN_GESTURE");
				gesture = Gesture.CREATOR.createFromParcel(parcel1);
			} catch (Exception e) {
				Logger.error("StopSignatureBody", "Load signature from cache failed." + e.getMessage(), e);

			} finally {
				if (parcel1 != null) {
					parcel1.recycle();
				}
			}
			// The picture is read only when no gesture came back, which matches saveSignature
			// storing the gesture first.
			if (gesture == null) {
				bitmap = diskCache.readBitmap("SIGN_PIC");
			}
		}
		if ((gesture == null) && (bitmap == null)
				&& (bundle != null)) {
			Object value;
			if (bundle.containsKey("SIGN_GESTURE")) {
				try {
					value = bundle.get("SIGN_GESTURE");
					if (value != null) {
						gesture = (Gesture) value;
					}
				} catch (Exception e) {
					Logger.error("StopSignatureBody","Restore Signature Error:" + e.getMessage(), e);
				}
			} else if (bundle.containsKey("SIGN_PIC")) {
				try {
					value = bundle.get("SIGN_PIC");
					if (value != null) {
						bitmap = (Bitmap) value;
					}
				} catch (Exception e) {
					Logger.error("StopSignatureBody","Restore Signature picture Error:"	+ e.getMessage());
				}
			}
		}
		// A restored gesture is applied in a posted runnable that disables the overlay and sets
		// signatureDrawn, so it is treated like the read-only gesture in the constructor.
		if (gesture != null) {
			Logger.info("StopSignatureBody", "Restore Signature gesture");
			RouteData.signatureGesture = gesture;
			if (this.signatureView == null) {
				Logger.error("StopSignatureBody",
						"Restore Signature overlay is null");
			} else {
				this.signatureView.setFadeOffset(600000L);
				this.signatureView.post(new Runnable() {
					@Override
					public void run() {
						try {
							StopSignatureBlock.this.signatureView
							.setGesture(RouteData.signatureGesture);
							StopSignatureBlock.this.signatureOverlay
							.setVisibility(View.GONE);
							StopSignatureBlock.this.signatureView
							.setEnabled(false);
							StopSignatureBlock.this.signatureDrawn = true;
						} catch (Exception e) {
							Logger.error("StopSignatureBody","Restore Signature Post Error:"
									+ e.getMessage(), e);
						}
					}
				});
			}
		} else if (bitmap != null) {
			Logger.info("StopSignatureBody", "Restore Signature picture");
			showSignatureImage(bitmap);
		} else {
			Logger.info("StopSignatureBody", "Restore Signature is null");
		}
	}

	/**
	 * 保存签名到磁盘缓存，缓存不可用时保存到bundle。
	 */
	public void saveSignature(Bundle bundle) {
		// Mirrors restoreSignature's keys. The overlay's gesture is preferred over the photo, and
		// the disk cache over the Bundle; with neither store, it only logs.
		app.core.config.ConfigLoader diskCache = null;
		try {
			diskCache = new app.core.config.ConfigLoader();
		} catch (Exception e) {
			Logger.error("StopSignatureBody", "Init disk cache failed，use android state save signature." + e.getMessage(), e);
		}
		Gesture gesture = signatureView.getGesture();
		if (gesture != null) {
			Logger.info("StopSignatureBody", "Save signature gesture");
			if (diskCache != null) {
				diskCache.save("SIGN_GESTURE", gesture);
			} else if (bundle != null) {
				bundle.putParcelable("SIGN_GESTURE", gesture);
			} else {
				Logger.error("StopSignatureBody", "OutState is null.");
			}
		} else if (signaturePicture != null) {
			Logger.info("StopSignatureBody", "Save signature picture");
			if (diskCache != null) {
				diskCache.save("SIGN_PIC",
						signaturePicture);
			} else if (bundle != null) {
				bundle.putParcelable(
						"SIGN_PIC",
						signaturePicture);
			} else {
				Logger.error("StopSignatureBody", "OutState is null.");
			}
		}
	}

	/**
	 * 从GestureOverlayView或拍照图片中捕获图片
	 */
	public void captureSignature() {
		// Re-keys the shared signature record to the current stop, dropping image bytes left from
		// another stop.
		if (!RouteData.signatureRecord.stopID.equals(RouteData.selectedStop.stopDetail.stopID)) {
			RouteData.signatureRecord.stopID = RouteData.selectedStop.stopDetail.stopID;
			RouteData.signatureRecord.imageData = null;
		}
		Bitmap bitmap;
		// This test must match compressBitmap's. The gesture branch needs
		// RouteData.signatureGesture to be non-null, and the photo branch needs signaturePicture
		// to be non-null.
		if ((signatureDrawn) || (signatureView.isEnabled())) {
			RouteData.selectedStop.signature = RouteData.signatureGesture;
			bitmap = RouteData.selectedStop.signature.toBitmap(thumbnailWidth,
					thumbnailHeight, gestureInset, gestureColor);
		} else {
			RouteData.selectedStop.signature = null;

			RouteData.signatureGesture = null;
			bitmap = signaturePicture.copy(
					signaturePicture.getConfig(), true);
		}
		// A copy is kept as RouteData.signatureBitmap because the working bitmap is recycled right
		// after compression.
		RouteData.signatureBitmap = bitmap.copy(bitmap.getConfig(),
				true);

		RouteData.signatureData = compressBitmap(bitmap);
		bitmap.recycle();
		if (RouteData.signatureBitmap != null) {
			// savedSignatureData is a separate byte copy, so later changes to signatureData do not
			// change it.
			RouteData.savedSignatureData = new byte[RouteData.signatureData.length];
			System.arraycopy(RouteData.signatureData, 0,RouteData.savedSignatureData, 0,RouteData.signatureData.length);
		}
		// Resets the new-photo flag so saveStopData does not capture the same photo twice.
		StopSignScreen.imageUpdated = false;
		RouteData.savedSignatureBitmap = RouteData.signatureBitmap;
		if (RouteData.signatureBitmap == null) {
			MessageDialogs.showError(RouteData.resources.alertTitle,
					"\nFailed to get signature image. Please try again.");
		}
	}

	/**
	 * 记录GestureOverlayView的高度到StopSignScreen
	 * 
	 * @return 始终为0
	 */
	public int getSignatureHeight() {
		// Writes the overlay height into StopSignScreen.gestureHeight, which is 0 before layout.
		// The return value is always 0, so callers ignore it.
		if (this.signatureView != null) {
			StopSignScreen.gestureHeight = this.signatureView.getHeight();
		}
		return 0;
	}

	/**
	 * 记录GestureOverlayView的宽度到StopSignScreen
	 * 
	 * @return 始终为0
	 */
	public int getSignatureWidth() {
		// Same as getSignatureHeight, for the width.
		if (this.signatureView != null) {
			StopSignScreen.gestureWidth = this.signatureView.getWidth();
		}
		return 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Accept stores the POD name and, when a gesture exists, captures it at once and copies
		// the saved bytes and stop ID into RouteData.signatureRecord.
		case R.id.stop_sign_accept:		//Submit
			StopDetailBlock.podName = podEditText.getText()
			.toString().trim();
			RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;

			String name = podEditText.getText()
					.toString().trim();
			podName = name;
			if (name != null) {
				RouteData.lastMessage = name;
			}

			//如果手写签名有效，则加载到本地画图内部区
			if (RouteData.signatureGesture != null) {
				RouteData.selectedStop.signature = RouteData.signatureGesture;

				getSignatureHeight();
				getSignatureWidth();

				//保存本地手写签名
				captureSignature();

				RouteData.signatureRecord.imageData = RouteData.savedSignatureData;
				RouteData.signatureRecord.stopID = RouteData.selectedStop.stopDetail.stopID;

			}

			// getLabel saves the page data and, as written, returns null, so the flow opens
			// StopDetailScreen with the route type.
			String e = getLabel();
			if (e != null && e.length() > 0) {
				AlertBuilder dialogBuilder = new AlertBuilder(getContext());
				dialogBuilder.setTitle(RouteData.resources.alertTitle);
				dialogBuilder.setMessage(e);
				dialogBuilder.setPositiveButton(RouteData.resources.ok, null);
				dialogBuilder.show();
			}else{
				Intent intent = new Intent(getContext(), StopDetailScreen.class);
				intent.putExtra("routeType", StopSignScreen.routeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}

			return;
		case R.id.stop_sign_camera:
			// 清空签名显示区域,点击拍照
			this.clearSignature();
			// Discards the current signature before opening the camera with request code 1; the
			// break then clears the disk cache.
			Intent itCamera = new Intent(context, CameraScreen.class);
			itCamera.putExtra("routeType", routeType);
			itCamera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivityForResult(itCamera, 1);
			break;
		case R.id.stop_sign_clear:
			// Clears the view, recycles the bitmaps and resets imageUpdated; the break then clears
			// the disk cache.
			this.clearSignature();
			// 回收页面相关Bitmap对象
			this.recycleBitmaps();
			StopSignScreen.imageUpdated = false;
			break;
		// The picker needs a built list; while deliveryCodes is null or empty, a tap does nothing.
		case R.id.stop_sign_deliverycode_ET:
			//显示Delivery Code弹出界面
			if ((deliveryCodes == null) || (deliveryCodes.length <= 0)) {
				return;
			}

			final AlertBuilder dialog = new AlertBuilder(getContext());
			dialog.setTitle("DELIVERYCODE");
			

			// Position 0, either "SET EMPTY" or the single informational entry, clears the stop's
			// code and the view. A higher position sets the code and also fills an empty POD name.
			// For example, picking A from [SET EMPTY, A] sets the code, the POD field, lastMessage
			// and StopDetailBlock.podName to A.
			dialog.setItems(this.deliveryCodes, selectedDeliveryIndex,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position > -1)
								if ((position > -1) && (deliveryCodes != null)) {
									StopSignatureBlock.this.selectedDeliveryIndex = position;
									StopSignatureBlock.this.selectedDeliveryCode = deliveryCodes[position];
									deliveryCodeView.setText("");
									RouteData.selectedStop.deliveryCode = "";
									if (position > 0) {
										//把选中的Delivery Code赋值到当前Stop
										RouteData.selectedStop.deliveryCode = StopSignatureBlock.this.selectedDeliveryCode;
										deliveryCodeView.setText(StopSignatureBlock.this.selectedDeliveryCode);
										String podText = podEditText.getText().toString().trim();
										if ((podText == null) || (podText.length() < 1)) {
											//设置最后一次更新POD页面的POD name
											RouteData.lastMessage = StopSignatureBlock.this.selectedDeliveryCode;
											StopDetailBlock.podName = StopSignatureBlock.this.selectedDeliveryCode;
											podEditText.setText(StopSignatureBlock.this.selectedDeliveryCode);
										}
									}
								}
							dialog.dismiss();
						}
					});
			// Marks the current choice when the dialog opens, so selectedDeliveryIndex and
			// selectedDeliveryCode stay in step with the list.
			dialog.setSelectedItem(this.selectedDeliveryCode);
			dialog.show();

			return;
		default:
			return;
		}
		// 清除缓存中签名数据
		this.clearDiskCache();
	}

	/**
	 * Bluetooth scan events are ignored by this block.
	 */
	@Override
	public void onScanData(BluetoothEvent event) {

	}

	/**
	 * Called by onClick on accept. Saving is a side effect here, and a non-null return would be
	 * shown as an alert instead of moving on.
	 */
	@Override
	public String getLabel() {
		// 保存页面数据和签名
		saveStopData();
		return null;
	}

}
