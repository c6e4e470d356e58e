/*
 * Shows a read-only preview of an assessment parsed from JSON, one question at a time, with the
 * correct options already ticked and set in semibold. onCreateView parses the data, binds the
 * views and sets questionCount, and only then calls showQuestion, because showQuestion reads that
 * count and the bound widgets. The previous/next handler and showQuestion share currentIndex: the
 * handler moves it and shows or hides the buttons, and showQuestion redraws the question at that
 * index. The menu's done action passes the parsed object, not the JSON, on to the configuration
 * fragment.
 */
package com.beltara.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.AssessmentData;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Only the two navigation buttons are registered with this listener, so onClick sees only their
 * ids.
 */
public class AssessmentPreviewFragment extends Fragment implements View.OnClickListener {

    private Button previousButton, nextButton;
    private WebView questionView;
    private TextView questionCounterText;
    /**
     * currentIndex is zero-based and stays within 0 to questionCount - 1 through the guards in
     * onClick; the counter text shows currentIndex + 1.
     */
    private Integer questionCount = 0, currentIndex = 0;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    private LinearLayout checkBoxLayout;
    /**
     * Parsed once in onCreateView; showQuestion reads from it and the done menu action passes it
     * on.
     */
    private AssessmentData assessmentData;
    /**
     * The JSON is held in a field and also in the arguments Bundle, so it has to be set through
     * newInstance before the view is created.
     */
    public String json;

    /**
     * Writes the JSON to the field and to the arguments. A system-recreated fragment has a null
     * field, and onCreateView then reads the Bundle copy.
     */
    public static Fragment newInstance(String json) {
        AssessmentPreviewFragment assessmentPreviewFragment = new AssessmentPreviewFragment();
        assessmentPreviewFragment.json = json;
        Bundle args = new Bundle();
        args.putString("json", json);
        assessmentPreviewFragment.setArguments(args);
        return assessmentPreviewFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousP:
                // The guard stops the index going below 0. Making next visible means that stepping
                // back from the last question, where next was hidden, shows it again.
                if (currentIndex > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    currentIndex -= 1;
                    showQuestion();
                    questionCounterText.setText(getString(R.string.c) + " " + (currentIndex + 1));
                }
                break;
            case R.id.nextP:
                // With 5 questions the highest index is 4: pressing next at index 3 moves to 4,
                // and showQuestion then hides next because 4 == 5 - 1.
                if (currentIndex < questionCount - 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    currentIndex += 1;
                    showQuestion();
                    questionCounterText.setText(getString(R.string.c) + " " + (currentIndex + 1));
                }
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_score, menu);
        // The title is the "proceed" string in upper case, set after inflating so it replaces the
        // title from the menu resource.
        menu.findItem(R.id.done).setTitle(getString(R.string.proceed).toUpperCase());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assessment_preview, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
        // The field wins when newInstance set it. Otherwise the arguments copy is used.
        if (json == null && getArguments() != null) {
            json = getArguments().getString("json");
        }
        // Gson maps the JSON onto AssessmentData. The question list read further down has to be
        // present in it.
        assessmentData = (new Gson().fromJson(json, AssessmentData.class));
        questionView = view.findViewById(R.id.question);

        WebSettings settings = questionView.getSettings();
        settings.setAllowFileAccess(false);
        // JavaScript is turned on so that scripts inside the question HTML run. The default font
        // size applies to question text without its own size.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultFontSize(18);
        settings.setAllowFileAccess(true);

        questionCounterText = view.findViewById(R.id.questionText);
        previousButton = view.findViewById(R.id.previousP);
        nextButton = view.findViewById(R.id.nextP);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        Typeface buttonFont = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + "ProximaNova_Semibold.otf");
        nextButton.setTypeface(buttonFont);
        buttonFont = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + "ProximaNova_Semibold.otf");
        previousButton.setTypeface(buttonFont);

        radioGroup = view.findViewById(R.id.radio_group);
        radioButton1 = view.findViewById(R.id.ROption1);
        radioButton2 = view.findViewById(R.id.ROption2);
        radioButton3 = view.findViewById(R.id.ROption3);
        radioButton4 = view.findViewById(R.id.ROption4);

        checkBoxLayout = view.findViewById(R.id.checkboxLayout);
        checkBox1 = view.findViewById(R.id.option1);
        checkBox2 = view.findViewById(R.id.option2);
        checkBox3 = view.findViewById(R.id.option3);
        checkBox4 = view.findViewById(R.id.option4);

        // The options only display the answer key, so they are made non-clickable and showQuestion
        // alone sets their checked state.
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox1.setClickable(false);
        checkBox2.setClickable(false);
        checkBox3.setClickable(false);
        checkBox4.setClickable(false);
        radioButton1.setClickable(false);
        radioButton2.setClickable(false);
        radioButton3.setClickable(false);
        radioButton4.setClickable(false);

        // The count must be set before showQuestion, which compares currentIndex against it to
        // choose button visibility.
        questionCount = assessmentData.getQuestions().size();
        showQuestion();
        questionCounterText.setText(getString(R.string.c) + " " + (currentIndex + 1));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // Replaces the container with the configuration fragment and adds the transaction
                // to the back stack, so Back returns to this preview.
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AssessmentConfigFragment.newInstance(assessmentData), "CONFIG_FRAGMENT").addToBackStack(null).commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears every tick and resets all eight options to the regular font. It then ticks and bolds
     * only the correct answers, so nothing carries over from the previous question.
     */
    public void showQuestion() {
        try {
            checkBox1.setChecked(false);
            checkBox2.setChecked(false);
            checkBox3.setChecked(false);
            checkBox4.setChecked(false);
            radioGroup.clearCheck();

            checkBox1.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            checkBox2.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            checkBox3.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            checkBox4.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            radioButton1.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            radioButton2.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            radioButton3.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);
            radioButton4.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaRegular);


            // On the last question next is hidden; on the first, previous is hidden. With a single
            // question, index 0 equals count - 1, so the first branch runs. Middle indices keep
            // the visibility onClick gave them.
            if (currentIndex == questionCount - 1) {
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            } else if (currentIndex == 0) {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
            }
            // The question is HTML and is loaded with no base URL.
            questionView.loadDataWithBaseURL(null, assessmentData.getQuestions().get(currentIndex).getQuestion(), "text/html", "utf-8", null);
            // Multi-answer questions use the check boxes. Single-answer questions use the radio
            // group, and the other container is hidden.
            if (assessmentData.getQuestions().get(currentIndex).isMultiAnswer()) {
                radioGroup.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                checkBox1.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption1());
                checkBox2.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption2());
                checkBox3.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption3());
                checkBox4.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption4());

                // The answer is a comma-separated list of option numbers: "1,3" splits to
                // ["1","3"] and ticks boxes 1 and 3. The parts are not trimmed, so "1, 3" gives "
                // 3", which does not match "3".
                ArrayList<String> answer = new ArrayList<>(Arrays.asList(assessmentData.getQuestions().get(currentIndex).getAnswer().split(",")));

                if (answer.contains("1")) {
                    checkBox1.setChecked(true);
                    checkBox1.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }
                if (answer.contains("2")) {
                    checkBox2.setChecked(true);
                    checkBox2.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }
                if (answer.contains("3")) {
                    checkBox3.setChecked(true);
                    checkBox3.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);

                }
                if (answer.contains("4")) {
                    checkBox4.setChecked(true);
                    checkBox4.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }

            } else {
                radioGroup.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.GONE);
                radioButton1.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption1());
                radioButton2.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption2());
                radioButton3.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption3());
                radioButton4.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption4());

                // A single answer must be exactly "1" to "4". Any other value leaves every radio
                // button unchecked.
                if("1".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())){
                    radioButton1.setChecked(true);
                    radioButton1.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }else if ("2".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())){
                    radioButton2.setChecked(true);
                    radioButton2.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }else if ("3".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    radioButton3.setChecked(true);
                    radioButton3.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }else if ("4".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    radioButton4.setChecked(true);
                    radioButton4.setTypeface(((App) requireActivity().getApplicationContext()).fontProximaSemibold);
                }
            }

        } catch (Exception e) {
            // On any exception, such as an index out of range or missing options, both option
            // containers are hidden and the question view keeps what it last loaded.
            radioGroup.setVisibility(View.GONE);
            checkBoxLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
