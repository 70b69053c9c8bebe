/*
 * Shows one instruction message in a text view: the string resource by default, or the
 * "msgForInstruction" argument when the fragment was given arguments.
 */
package com.km.movieposters.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.movieposters.R;

public class InstructionFragment extends Fragment {

  private View rootView;
  private TextView infoView;

  public InstructionFragment() {

    // Required empty public constructor

  }

  public static InstructionFragment newInstance() {

    return new InstructionFragment();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_instruction, container, false);
    infoView = (TextView) rootView.findViewById(R.id.textViewInfo);
    String msg = getString(R.string.movie_poster_edit_message);
    // Any argument bundle overrides the default, even one without this key; in that case getString
    // returns null and the text view is given null. newInstance sets no arguments, so fragments
    // made by it show the default.
    if(getArguments() != null) {
      msg = getArguments().getString("msgForInstruction");
    }
    infoView.setText(msg);

    return rootView;

  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
  }

}
