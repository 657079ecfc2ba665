/*
 * Shows the carrier as a TextView, either as a background image or as styled text. Each
 * constructor caches the carrier text, color, font and external font from BarService.preferencias,
 * then calls selectCarrierOrigin once. Themes numbered above 13 with a theme_carrier string longer
 * than 10 characters use it as the image. Every other case falls back to the user's choice between
 * an image file and the cached text.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Font;

import java.io.File;

public class Carrier extends TextView {
	
	private Context context;

	private String text;
	private int color;
	private int font;
	private String ext;
	private ThemeIcons ti;
	
	
	public Carrier(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		this.text = BarService.preferencias.getCarrierText();
		this.color = BarService.preferencias.getCarrierTextColor();
		this.font = BarService.preferencias.getCarrierTextFont();
		this.ext = BarService.preferencias.getCarrierExtFont();
		
		selectCarrierOrigin();
	}

	public Carrier(Context context) {
		super(context);
		this.context = context;
		
		this.text = BarService.preferencias.getCarrierText();
		this.color = BarService.preferencias.getCarrierTextColor();
		this.font = BarService.preferencias.getCarrierTextFont();
		this.ext = BarService.preferencias.getCarrierExtFont();
		
		selectCarrierOrigin();
	}
	
	/**
	 * Este metodo es para que devuelva una imagen o texto
	 * Esto puede venir desde el tema o desde un carrier fisico
	 */
	private void selectCarrierOrigin() {
		if (BarService.preferencias.getCurrentTheme() > 13) {
			ti = BarService.theme;
			// For Theme
			if (ti != null && ti.theme_carrier != null){
				if (ti.theme_carrier.length() > 10) {
					setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getBitmap(ti.theme_carrier)));
				}
				else {
					// For Carrier
					if (BarService.preferencias.isCarrierImage()){
						// Exceptions are only printed, leaving the view without image or text.
						try {
							loadImage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						configuration(this.text, this.color, this.font, this.ext);
					}
				}
			}
			else {
				// For Carrier
				if (BarService.preferencias.isCarrierImage())
				{
					try {
						loadImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					configuration(this.text, this.color, this.font, this.ext);
				}
			}
		}
		else {
			if (BarService.preferencias.isCarrierImage())
			{
				try {
					loadImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				configuration(this.text, this.color, this.font, this.ext);
			}
		}
		// Both are needed only during this call, so they are cleared once selection is done; text,
		// color and font stay set.
		ti = null;
		ext = null;
	}

	private void loadImage() throws Exception {
		File imgFile = new  File(
				Environment.getExternalStorageDirectory().toString()+
				"/Android/data/com.lanbetec.ssb/carriers/carrier.png");
		// If the file is missing nothing is set, so the view stays blank rather than showing the
		// text.
		if(imgFile.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(
					imgFile.getAbsolutePath());
			setBackgroundDrawable(new BitmapDrawable(myBitmap));
		}
	}
	
	private void configuration(String text, int color, int font, String ext) {
		// Size 18 is in scaled pixels, with 5 px of padding on each side.
		setTextSize(18);
		setPadding(5, 0, 5, 0);
		setText(text);
		setTextColor(color);
		setTypeface(Font.switchFont(context,font, ext));
	}
}
