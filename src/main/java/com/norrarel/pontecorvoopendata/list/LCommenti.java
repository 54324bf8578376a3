/*
 * Shows ECommento entries as rows with a quoted title and author, HTML-rendered text, a formatted
 * date and a star rating. The list is kept by reference and read by position in getView. Child
 * views are found once per inflated row and reused through a ViewHolder stored as the view's tag.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.utils.Data;

import java.util.ArrayList;

public class LCommenti extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ECommento> alpi = new ArrayList<ECommento>();
	private Context ctx;
	public int day_alert = 0;
	public int pos_selected = 0;
	
	public LCommenti(Context ctx, ArrayList<ECommento> alpi, LayoutInflater inflater){
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
	}
	@Override
	public int getCount() {
		return alpi.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		// The holder is either built fresh or taken from the recycled view's tag. Either way it
		// holds the same five child views from custom_item_commento.
		ViewHolder viewHolder = null; 
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.custom_item_commento, null); 
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.DettagliItemTitolo);
			viewHolder.testoTV = (TextView)convertView.findViewById(R.id.DettagliItemTesto);
			viewHolder.autoreTV = (TextView)convertView.findViewById(R.id.DettagliItemAutore);
			viewHolder.dataTV = (TextView)convertView.findViewById(R.id.DettagliItemData);
			viewHolder.commentoRB = (RatingBar) convertView.findViewById(R.id.DettagliItemRating);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		// A null entry skips all binding, so the row's views keep whatever content they received
		// on their last bind.
		if(alpi.get(position)!=null){
			// Title and author are wrapped in double quotes, so a title abc shows as "abc". A null
			// value shows as "-" inside the quotes.
			viewHolder.titoloTV.setText( (alpi.get(position).getTitolo() != null)?"\""+alpi.get(position).getTitolo()+"\"":"\"-\"" );
			viewHolder.autoreTV.setText( (alpi.get(position).getAutore() != null)?"\""+alpi.get(position).getAutore()+"\"":"\"-\"" );
			// The text is parsed as HTML so its markup becomes styled spans. A null text shows a
			// plain "-".
			viewHolder.testoTV.setText( (alpi.get(position).getTesto() != null)?Html.fromHtml(alpi.get(position).getTesto()):"-" );
			// A timestamp of 0 counts as missing and shows "-". Any other value is formatted by
			// Data.timestampToData.
			viewHolder.dataTV.setText( (alpi.get(position).getTimestamp() != 0)?Data.timestampToData(alpi.get(position).getTimestamp()):"-" );
			// The vote is cast to float for the RatingBar and is applied even when it is zero, so
			// a recycled row's stars always follow the current entry.
			viewHolder.commentoRB.setRating((float)alpi.get(position).getVoto());
		}
		return convertView; 
	} 
	public static class ViewHolder{ 
		public TextView titoloTV;
		public RatingBar commentoRB;
		public TextView testoTV;
		public TextView autoreTV;
		public TextView dataTV;
		public int position;		
	}
}
