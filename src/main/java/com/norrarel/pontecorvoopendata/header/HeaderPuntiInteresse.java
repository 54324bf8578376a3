/*
 * Drives a header strip of four category tiles with previous/next paging buttons, filled page by
 * page from MCategoria. The constructor finds the views, sets up the image loader, loads offset 0
 * and renders. recuperaCategorie replaces the current page, and settaCategorie binds it to the
 * tiles and decides which paging buttons show. Tile clicks update four positional selection flags
 * and notify the hosting activity. In EsploraActivity, tiles toggle independently and all active
 * ids are sent; in PuntiDiInteresseActivity, only the clicked tile becomes active and its id is
 * sent.
 */
package com.norrarel.pontecorvoopendata.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrarel.pontecorvoopendata.EsploraActivity;
import com.norrarel.pontecorvoopendata.PuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class HeaderPuntiInteresse{
	
	
	/**
	 * Offset passed to MCategoria, moved in steps of 4 by paging. For example, after two "next"
	 * clicks limit is 8, and the right button shows only if offset 12 returns any rows.
	 */
	private int limit=0;
	private Context ctx;
	
	private MCategoria mCategoria;
	/**
	 * Current page of categories; entry i feeds tile i. It is replaced wholesale on every
	 * recuperaCategorie call.
	 */
	private ArrayList<ECategoria> alec=new ArrayList<ECategoria>();
	private LinearLayout LLCategoria1;
	private LinearLayout LLCategoria2;
	private LinearLayout LLCategoria3;
	private LinearLayout LLCategoria4;
	private LinearLayout LLButtonSx;
	private LinearLayout LLButtonDx;
	
	/**
	 * Selection flags are per slot, not per category, so after paging they would point at whatever
	 * now fills that slot; both paging listeners reset them.
	 */
	private boolean b_categoria_1=false;
	private boolean b_categoria_2=false;
	private boolean b_categoria_3=false;
	private boolean b_categoria_4=false;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * The listeners branch on ctx's type; with any other context, a click only redraws
	 * backgrounds.
	 */
	public HeaderPuntiInteresse(View view,Context arg_ctx){
		this.ctx=arg_ctx;
		 
		mCategoria=new MCategoria(arg_ctx);
		
		LLCategoria1=(LinearLayout)view.findViewById(R.id.puntiInteresse1);
		LLCategoria2=(LinearLayout)view.findViewById(R.id.puntiInteresse2);
		LLCategoria3=(LinearLayout)view.findViewById(R.id.puntiInteresse3);
		LLCategoria4=(LinearLayout)view.findViewById(R.id.puntiInteresse4);
		LLButtonSx=(LinearLayout)view.findViewById(R.id.puntiInteresseSX);
		LLButtonDx=(LinearLayout)view.findViewById(R.id.puntiInteresseDX);
		
		// Must run before settaCategorie, which uses imageLoader and options.
		settaImageLoader();
		this.recuperaCategorie(0);
		this.settaCategorie();
		 
	}
	/**
	 * Only loads data; the caller must call settaCategorie afterwards for the tiles to change.
	 */
	public void recuperaCategorie(int arg_limit){
		this.limit=arg_limit;
		alec=mCategoria.recuperaCategorie(arg_limit);
	}
	/**
	 * A probe query: it fetches the page at the given offset and discards it, answering only
	 * whether it is non-empty.
	 */
	public boolean verificaCategorieSuccessive(int arg_limit){
		boolean ret=false;
		ArrayList<ECategoria> alec_temp=mCategoria.recuperaCategorie(arg_limit);
		if(alec_temp.size()>0){
			return true;
		}
		return ret;
	}
	/**
	 * No lower bound is checked here; the left button that leads here is shown only while limit >
	 * 0, which keeps limit at 0 or above.
	 */
	public void recuperaCategoriePrecedenti(){
		limit=limit-4;
		this.recuperaCategorie(limit);
		this.settaCategorie();
		
	}
	public void recuperaCategorieSuccessive(){
		limit=limit+4;
		this.recuperaCategorie(limit);
		this.settaCategorie();
	}
	
	/**
	 * Rebinds every tile to alec and recomputes both paging buttons, so it must follow each change
	 * of alec or limit.
	 */
	public void settaCategorie(){ 
		
		LinearLayout[] ll_categorie=new LinearLayout[] {LLCategoria1,LLCategoria2,LLCategoria3,LLCategoria4};
		OnClickListener[] listeners=new OnClickListener[]{listener_categoria_1,listener_categoria_2,listener_categoria_3,listener_categoria_4};
		
		for(int i=0;i<4;i++){
			// A slot past the end of the page, or holding null, keeps its container but loses its
			// click handler and has its image hidden.
			if(alec.size()<=i || alec.get(i)==null){
				ll_categorie[i].setOnClickListener(null);
				ll_categorie[i].getChildAt(0).setVisibility(View.GONE);
				continue;
			}
			ll_categorie[i].setOnClickListener(listeners[i]);
			ll_categorie[i].getChildAt(0).setVisibility(View.VISIBLE);
			// The image is cleared before any load, so a tile reused across pages never shows the
			// previous category's picture while the new one arrives.
			ll_categorie[i].setVisibility(View.VISIBLE);
			((ImageView)ll_categorie[i].getChildAt(0)).setImageBitmap(null);
			((ImageView)ll_categorie[i].getChildAt(0)).setImageResource(0);
			// Null, empty and the literal text "null" all count as no image, leaving the tile
			// blank.
			if(alec.get(i).getImmagine()!=null && (!alec.get(i).getImmagine().equals("")) && !alec.get(i).getImmagine().equals("null")){
				imageLoader.displayImage(alec.get(i).getImmagine(),(ImageView)ll_categorie[i].getChildAt(0),options,image_listener);
			}
		}
		// There is a previous page only when the offset is above 0.
		if(this.limit>0){
			LLButtonSx.setVisibility(View.VISIBLE);
			LLButtonSx.setOnClickListener(listener_precedente);
		}
		else{
			LLButtonSx.setVisibility(View.GONE);
			LLButtonSx.setOnClickListener(null);
		}
		
		// The right button needs one extra query per render to probe the next page of four.
		if(this.verificaCategorieSuccessive(this.limit+4)){
			LLButtonDx.setVisibility(View.VISIBLE);
			LLButtonDx.setOnClickListener(listener_successivo);
		}
		else{
			LLButtonDx.setVisibility(View.GONE);
			LLButtonDx.setOnClickListener(null);
		}
		 
		
	}
	/**
	 * Returns the id at the slot, or 0 when the slot is empty or its category has no name, so 0
	 * acts as the "nothing here" value.
	 */
	public int getCategoria(int arg_posizione){
		int ret=0;
		if(alec.size()>arg_posizione && alec.get(arg_posizione)!=null && alec.get(arg_posizione).getNome()!=null ){
			ret=alec.get(arg_posizione).getId();
		}
		return ret;
	}
	/**
	 * Only stores the flags; settaElementiAttivi is what paints them.
	 */
	public void impostaElementiAttivi(boolean attiva1,boolean attiva2,boolean attiva3,boolean attiva4){
		b_categoria_1=attiva1;
		b_categoria_2=attiva2;
		b_categoria_3=attiva3;
		b_categoria_4=attiva4; 
	}
	/**
	 * Active tiles get the red color, inactive ones the breadcrumb shape; the arguments are
	 * painted as given, independent of the stored flags.
	 */
	public void settaElementiAttivi(boolean attiva1,boolean attiva2,boolean attiva3,boolean attiva4){ 
		LLCategoria1.setBackgroundResource(attiva1==true ? R.color.rosso :R.drawable.shape_background_header_breadcrumbs);
		LLCategoria2.setBackgroundResource(attiva2==true ? R.color.rosso :R.drawable.shape_background_header_breadcrumbs);
		LLCategoria3.setBackgroundResource(attiva3==true ? R.color.rosso :R.drawable.shape_background_header_breadcrumbs);
		LLCategoria4.setBackgroundResource(attiva4==false? R.drawable.shape_background_header_breadcrumbs :R.color.rosso);
	}
	/**
	 * In EsploraActivity, the tile toggles and the full active set is sent. In
	 * PuntiDiInteresseActivity, it becomes the sole active tile and its id is sent with 1.
	 */
	final OnClickListener listener_categoria_1=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ctx instanceof EsploraActivity){
				impostaElementiAttivi(!b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
				((EsploraActivity)ctx).asynkTaskBackgroundData(recuperaCategorieAttive());
			}
			else if (ctx instanceof PuntiDiInteresseActivity){
				impostaElementiAttivi(true, false, false, false);
				((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(0).getId());
			}
			// Repaints after the flags change, so the backgrounds match the state just sent to the
			// activity.
			settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
		}
	};

	
	final OnClickListener listener_categoria_2=new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ctx instanceof EsploraActivity){
					impostaElementiAttivi(b_categoria_1, !b_categoria_2, b_categoria_3, b_categoria_4);
					((EsploraActivity)ctx).asynkTaskBackgroundData(recuperaCategorieAttive());
				}
				else if (ctx instanceof PuntiDiInteresseActivity){
					impostaElementiAttivi(false, true, false, false);
					((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(1).getId());
				}
				settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
			}
	};
	final OnClickListener listener_categoria_3=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ctx instanceof EsploraActivity){
				impostaElementiAttivi(b_categoria_1, b_categoria_2, !b_categoria_3, b_categoria_4);
				((EsploraActivity)ctx).asynkTaskBackgroundData(recuperaCategorieAttive());
			}
			else if (ctx instanceof PuntiDiInteresseActivity){
				impostaElementiAttivi(false, false, true, false);
				((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(2).getId());
			}
			
			settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
		}
	};
	final OnClickListener listener_categoria_4=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ctx instanceof EsploraActivity){
				impostaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, !b_categoria_4);
				((EsploraActivity)ctx).asynkTaskBackgroundData(recuperaCategorieAttive());
			}
			else if (ctx instanceof PuntiDiInteresseActivity){
				impostaElementiAttivi(false, false, false, true);
				((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(3).getId());
			}
			settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
		}
	};
	
	/**
	 * Loads the new page first, so alec already holds it when ids are read. Explore mode then
	 * clears the selection and markers. Points-of-interest mode selects the new first tile and
	 * loads it, skipping the load on an empty page.
	 */
	final OnClickListener listener_successivo=new OnClickListener() {
		@Override
		public void onClick(View v) {
			recuperaCategorieSuccessive();
			if(ctx instanceof EsploraActivity){
				impostaElementiAttivi(false, false, false, false);
				((EsploraActivity)ctx).rimuoviMarkers();
			}
			else if (ctx instanceof PuntiDiInteresseActivity){
				impostaElementiAttivi(true, false, false, false);
				if(alec!=null && alec.size()>0){
					((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(0).getId());
				}
			}
			settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
		}
	};
	
	/**
	 * Mirrors the next-page listener, one page back.
	 */
	final OnClickListener listener_precedente=new OnClickListener() {
		@Override
		public void onClick(View v) {
			recuperaCategoriePrecedenti();
			if(ctx instanceof EsploraActivity){
				impostaElementiAttivi(false, false, false, false);
				((EsploraActivity)ctx).rimuoviMarkers();
			}
			else if (ctx instanceof PuntiDiInteresseActivity){
				impostaElementiAttivi(true, false, false, false);
				if(alec!=null && alec.size()>0){
					((PuntiDiInteresseActivity)ctx).asynkTaskBackgroundData(1,alec.get(0).getId());
				}
			}
			settaElementiAttivi(b_categoria_1, b_categoria_2, b_categoria_3, b_categoria_4);
		
		}
	};
	
	
	/**
	 * Collects the ids of active slots in slot order. For example, flags true,false,true,false
	 * with ids 7,3,9,2 give [7,9]; no active slots give an empty array.
	 */
	public Integer[] recuperaCategorieAttive(){
		boolean[] boolean_cat=new boolean[]{b_categoria_1,b_categoria_2,b_categoria_3,b_categoria_4};
		ArrayList<Integer> alstr=new ArrayList<Integer>();
		for(int i=0;i<boolean_cat.length;i++){
			if(boolean_cat[i]==true && alec.size()>i && alec.get(i)!=null){
				alstr.add(alec.get(i).getId());
			}
		}
		Integer ret[]=new Integer[alstr.size()];
		return alstr.toArray(ret);
	}
	
	

	/**
	 * Builds a default configuration from ctx and initialises the shared ImageLoader singleton.
	 * Images are cached in memory and on disk, honour EXIF orientation, and are drawn with corner
	 * radius 20.
	 */
	public void settaImageLoader(){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(config);
	}
	/**
	 * On failure the view is blanked, so a tile never keeps a stale image; on success the loaded
	 * bitmap is set directly.
	 */
	SimpleImageLoadingListener image_listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			((ImageView)view).setImageBitmap(null);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView)view).setImageBitmap(loadedImage);
		}
		
	};
}
