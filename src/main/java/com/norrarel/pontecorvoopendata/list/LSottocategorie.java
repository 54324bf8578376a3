package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.view.LayoutInflater;

import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;

import java.util.ArrayList;

/**
 * Adapter for the subcategories of a category, with the rows of LCategorie.
 */
public class LSottocategorie extends LCategorie {

	public LSottocategorie(Context ctx, ArrayList<ESottoCategoria> alsc, LayoutInflater inflater){
		super(ctx, inflater);
		for (ESottoCategoria item : alsc) {
			nomi.add(item.getNome());
			immagini.add(item.getImmagine());
		}
	}
}
