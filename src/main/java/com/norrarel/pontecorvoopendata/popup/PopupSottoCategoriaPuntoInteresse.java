/*
 * Shows a dialog that lists, as radio buttons, the subcategories MSottoCategoria returns for one
 * category id. Choosing a button starts CreaPuntoInteresseActivity with that subcategory's id and
 * image. newInstance stores the context, the category id and the model in static fields. Each
 * onResume reloads the list into alec and rebuilds the buttons. Each button's id is its index in
 * alec, which is how the check listener finds the chosen item.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrarel.pontecorvoopendata.CreaPuntoInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;

import java.util.ArrayList;

public class PopupSottoCategoriaPuntoInteresse extends DialogFragment {

	private static Context ctx;
	private static MSottoCategoria mCategoria;
	/**
	 * The category id is static, so the most recent newInstance call decides which subcategories
	 * every instance loads.
	 */
	private static int id_categoria;
	static RadioGroup radioGroup;
	/**
	 * alec is replaced on each reload. Button ids index into it, so it must match the buttons
	 * currently shown.
	 */
	private ArrayList<ESottoCategoria> alec = new ArrayList<>();

	public static PopupSottoCategoriaPuntoInteresse newInstance(Context context,
			int id_categoria_selezionata) {
		PopupSottoCategoriaPuntoInteresse f = new PopupSottoCategoriaPuntoInteresse();
		ctx = context;
		id_categoria = id_categoria_selezionata;
		mCategoria = new MSottoCategoria(ctx);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_popup_tipo_punto_interesse,
				container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		settaElementi(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The list is reloaded before the buttons are rebuilt, so the buttons always reflect fresh
		// data each time the dialog resumes.
		recuperaCategorie();
		aggiungiRadioGroup();
	}

	public void settaElementi(View v) {
		radioGroup = (RadioGroup) v.findViewById(R.id.RadioGroupTipo);
		radioGroup.setOnCheckedChangeListener(listener_check);
	}

	RadioGroup.OnCheckedChangeListener listener_check = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId equals the list position because of how buttons are numbered. For example,
			// choosing the third button gives id 2 and opens alec.get(2).
			apriNuovoPuntoInteresse(alec.get(checkedId).getId(), checkedId);
		}
	};

	/**
	 * tipo is the subcategory id sent as an extra, and pos is the list index used to fetch the
	 * matching image.
	 */
	public void apriNuovoPuntoInteresse(int tipo, int pos) {
		Intent i = new Intent(ctx, CreaPuntoInteresseActivity.class);
		i.putExtra(CreaPuntoInteresseActivity.TIPO_PUNTO_INTERESSE, tipo);
		i.putExtra(CreaPuntoInteresseActivity.TIPO_PUNTO_INTERESSE_IMG,
				alec.get(pos).getImmagine());
		ctx.startActivity(i);
	}

	public void recuperaCategorie() {
		alec = mCategoria.recuperaTipoCategorie(MSottoCategoria.TIPO_PUNTI, id_categoria);
	}

	public void aggiungiRadioGroup() {
		int offest = 0;

		// The old buttons are removed first so that repeated resumes do not stack duplicate
		// entries.
		radioGroup.removeAllViews();
		for (ESottoCategoria item : alec) {
			RadioButton radioButton = new RadioButton(ctx);
			radioButton.setText(item.getNome());
			// the button id is the position in alec
			radioButton.setId(offest);
			radioButton.setTextColor(getResources().getColor(R.color.bianco));
			radioButton.setButtonDrawable(getResources().getDrawable(
					R.drawable.radio_button));
			// The padding values are raw pixels, not density-independent units.
			radioButton.setPadding(10, 10, 10, 10);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			radioGroup.addView(radioButton);
			offest++;
		}
	}

}
