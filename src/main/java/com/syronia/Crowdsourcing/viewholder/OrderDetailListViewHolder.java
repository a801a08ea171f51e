/*
 * Caches the views of one goods row in an order detail list and binds a GoodItem to them. The
 * image is loaded through the ImageLoader passed in by the caller, and the name, quantity and
 * price are set as text.
 */
package com.syronia.Crowdsourcing.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.GoodItem;
import com.syronia.Crowdsourcing.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailListViewHolder {

	public ImageLoader imageLoader;
	private Context context;
	private ImageView goodsPic;
	private TextView goodsName;
	private TextView goodsNumTextView;
	private TextView goodsPriceTextView;

	public OrderDetailListViewHolder(View view, Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.goodsPic = view.findViewById(R.id.goods_imageView);
		this.goodsName = view.findViewById(R.id.goods_name);
		this.goodsNumTextView = view.findViewById(R.id.goods_num);
		this.goodsPriceTextView = view.findViewById(R.id.goods_price);
	}

	public void setContent(GoodItem good) {
		// The loading runs through Universal Image Loader, using the app-wide options for goods
		// pictures.
		imageLoader.displayImage(good.goods_image, goodsPic, App.getGoodPicOptions());
		// The goods name is passed through TextUtil.StringFilter before it is shown.
		this.goodsName.setText(TextUtil.StringFilter(good.goods_name));
		this.goodsNumTextView.setText(good.goods_num);
		this.goodsPriceTextView.setText(good.goods_price);
	}
}
