/*
 * Shows one guru record, loaded from the database by the id in the fragment arguments. onCreate
 * must fill mItem before onCreateView reads it. Records whose religion equals
 * GuruListActivity.strArticles are articles: their picture field names an HTML asset that becomes
 * the body text. Other records get a down-sampled portrait, a gold-star badge, a date range and
 * tradition and locality lines. Tapping the name or the image opens the record's url in a viewing
 * activity.
 */
package com.v1.gurusnmasters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.v1.gurusnmasters.database.DatabaseHandler;
import com.v1.gurusnmasters.database.Guru;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A fragment representing a single Guru detail screen.
 */
public class GuruDetailFragment extends Fragment implements OnClickListener {

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */

	public static final String ARG_ITEM_ID = "item_id";

	private TextView txtDate, txtBio;
	private TextView txtName, txtReligion, txtLocality;
	private ImageView imgGuru;
	private ImageView imgGurustar;

	static int blackColour = Color.BLACK;
	static int blueColour = Color.BLUE;

	/**
	 * Decodes portraits at half width and height, a quarter of the pixels. It is public and
	 * static, so a change affects every decode that follows.
	 */
	public static int SampleSize = 2;

	private Guru mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public GuruDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// GuruDetailActivity always supplies this key, with -1 when its intent has none. Without
		// the key, mItem stays null and onCreateView leaves the views unfilled.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the guru specified by the fragment arguments.
			mItem = DatabaseHandler.getInstance(this.getActivity()).getGuru(getArguments().getLong(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout containing a title and body text.
		View rootView = inflater.inflate(R.layout.fragment_guru_detail,
				container, false);

		txtName = rootView.findViewById(R.id.txtName);
		txtName.setOnClickListener(this);

		txtDate = rootView.findViewById(R.id.txtDate);
		txtBio = rootView.findViewById(R.id.txtBio);
		txtReligion = rootView.findViewById(R.id.txtReligion);
		txtLocality = rootView.findViewById(R.id.txtLocality);

		// font size for user
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference is stored as text, and a non-numeric value makes parseInt throw during
		// view creation. The name is drawn one size larger than the other fields.
		String fontSizeText = sp.getString("fontSize", "15");
		int fontSize = Integer.parseInt(fontSizeText);

		txtName.setTextSize(fontSize+1);
		txtDate.setTextSize(fontSize);
		txtBio.setTextSize(fontSize);
		txtReligion.setTextSize(fontSize);
		txtLocality.setTextSize(fontSize);

		imgGurustar = rootView.findViewById(R.id.imgGurustar);
		imgGuru = rootView.findViewById(R.id.imgGuru);
		imgGuru.setOnClickListener(this);

		Bitmap gst = BitmapFactory.decodeResource(this.getActivity().getResources(),R.drawable.goldstar);


		if (mItem != null)
		{
			// Article branch: the name is drawn black and not underlined, and the other fields and
			// both images are cleared so only the HTML body shows.
			if (mItem.religion.contentEquals(GuruListActivity.strArticles))
			{
				txtName.setText(mItem.gname);
				txtName.setTextColor(blackColour);
				txtDate.setText("");
				txtReligion.setText("");
				txtLocality.setText("");
				imgGuru.setImageBitmap(null);
				imgGurustar.setImageBitmap(null);
				try
				{
					String line;
					String str = "";
					// The lines are joined with their terminators dropped, so the layout comes
					// from the HTML tags alone.
					InputStream is = this.getActivity().getAssets().open(mItem.picture);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					while ((line = reader.readLine()) != null)
					{
						str+= line;
					}
					is.close();
					txtBio.setText(Html.fromHtml(str));
					Linkify.addLinks(txtBio, Linkify.WEB_URLS);
				} catch (Exception e)
				{
					Log.d("set text file", e.toString());
					// If the asset cannot be read, the view is returned with the bio left as the
					// layout defines it.
					return rootView;
				}
			}
			else
			{
				// Only the exact value "Y" shows the star; any other value clears it.
				if (mItem.goldstar.contentEquals("Y"))
				{
					imgGurustar.setImageBitmap(gst);
				}
				else
				{
					imgGurustar.setImageBitmap(null);
				}

				// The underline and the blue colour mark the name as a link, matching the click
				// handler.
				SpannableString content = new SpannableString(mItem.gname);
				content.setSpan(new UnderlineSpan(),0, content.length(), 0);
				txtName.setText(content);
				txtName.setTextColor(blueColour);
				txtDate.setText(ageRange(mItem.born, mItem.died, mItem.alive));
				txtBio.setText(mItem.bio);

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = SampleSize;
				bmOptions.inPurgeable = true;
				bmOptions.inScaled = true;
				Bitmap bitmap;

				try
				{
					InputStream is = this.getActivity().getAssets().open(mItem.picture);
					bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
					is.close();
					imgGuru.setImageBitmap(bitmap);
				} catch (Exception e)
				{
					// If decoding fails, the portrait is left unset, but the tradition and
					// locality lines below are still filled.
					Log.d("setimage", e.toString());
				}

				txtReligion.setText("Tradition: " + mItem.religion);
				txtLocality.setText("Locality: " + mItem.locality);
			}
		}

		return rootView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{

		case R.id.txtName:
			// Article names are not links; only guru records open their url from the name.
			if (!this.mItem.religion.contentEquals(GuruListActivity.strArticles))
			{
				String url = this.mItem.url;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;

		case R.id.imgGuru:
			// A tap on the image opens the url for any record.
			String url = this.mItem.url;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		}
	}

	/**
	 * Builds the date text. An alive value of "Y" gives, for example, "Born: 1920 (alive)". A died
	 * value of "0" gives an approximate birth: born "-500" gives "c. ~500 BC", and an unparsable
	 * born falls back to -5000, giving "c. ~5000 BC". Otherwise both years are parsed, and an
	 * unparsable one becomes 0.
	 */
	private String ageRange(String born, String died, String alive) {

		String s = "";
		int i;
		Integer b, d;

		if (alive.contentEquals("Y")) {
			s = "Born: " + born + " (alive)";
		} else if (died.contentEquals("0")) {
			try
			{
				i = Integer.parseInt(born);
			}
			catch (NumberFormatException e)
			{
				i = -5000;
			}
			b = i;
			if (b >= 0) {
				s = "c. ~" + b.toString();
			}
			else {
				s = "c. ~" + Integer.valueOf(-b).toString() + " BC";
			}
		} else {
			try
			{
				i = Integer.parseInt(born);
			}
			catch (NumberFormatException e)
			{
				i = 0;
			}
			b = i;

			try
			{
				i = Integer.parseInt(died);
			}
			catch (NumberFormatException e)
			{
				i = 0;
			}
			d = i;


			// For example, born -4 and died 30 give "4 BC - 30 AD", with the raw died string used.
			// Born -563 and died -483 give "563 BC - 483 BC".
			if ((b < 0) & (d > 0))
			{
				s = Integer.valueOf(-b).toString() + " BC - " + died.toString() + " AD";
			} else if ((b < 0) & (d < 0))
			{
				s = Integer.valueOf(-b).toString() + " BC - " + Integer.valueOf(-d).toString() + " BC";
			} else
			{
				// This covers a non-negative birth year, and also a negative birth with died
				// parsed as 0. Both strings are shown unchanged.
				s = born + " - " + died;
			}

		}

		return s;
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
    }
}
