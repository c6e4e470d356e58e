/*
 * Drives a survey form in a RecyclerView, one question per row: phone, product and customer
 * questions get their own inflated holders, and every other type gets widgets built in code at
 * bind time. Host code supplies questions through updateSurveyData. onBindViewHolder then sends
 * each row to a bind method that builds its views once per question id, guarded by
 * filledQuestionIds, and wires listeners. Those listeners write answers into shared maps and lists
 * keyed by question id and report progress through updateQuestionState. Camera, gallery and
 * location results come back through handleActivityResult, which needs the row position earlier
 * handed to the host through setPendingIndex. A click on the submit row walks all questions in
 * order and runs the matching validate method, which either shows an error and stops the walk or
 * appends one JSON entry to surveyData; the entries are then wrapped with ids, capture time and
 * location and passed to the callback.
 */
package com.beltara.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.databases.FormDataBase;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.models.CameraOptions;
import com.beltara.models.DependentSpinnerModel;
import com.beltara.models.DynamicImageViewModelClass;
import com.beltara.models.MasterDateBaseModel;
import com.beltara.models.Message;
import com.beltara.models.Product;
import com.beltara.models.ProductListModel;
import com.beltara.models.SurveyPhoneNumberModel;
import com.beltara.services.Location;
import com.beltara.surveymodels.DynamicEditTextModel;
import com.beltara.surveymodels.DynamicFormDataFields;
import com.beltara.surveymodels.DynamicFormDataOptions;
import com.beltara.surveymodels.DynamicQuestionValidation;
import com.beltara.surveymodels.DynamicRadioButtonModel;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rendering Logic For All Types of Survey Questions
 * Location Picking
 * Validations check for each question type
 * Data Population On Multiple Choice Questions
 *
 */

public class SurveyDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SurveyProductChildAdapter.Interaction {


    /**
     * Cast to Activity for window settings, result launches and permission checks, so it must be
     * an Activity. The date field also casts it to AppCompatActivity, and product validation casts
     * it to SurveyFormActivity.
     */
    private final Context context;
    private final SessionManager sessionManager;
    private final String groupId;
    private final String groupName;
    /**
     * Asked for the camera permission before each camera launch on Android 6.0 and later; a false
     * answer means no camera opens on that click.
     */
    private final AppPermissionsRunTime permissionsManager;
    /**
     * Holds only the CAMERA permission, filled once in the constructor.
     */
    private final ArrayList<AppPermissionsRunTime.Permission> cameraPermissions;
    /**
     * Receives every outward action: scrolling, validation messages, OTP and search requests,
     * pickers, the pending row position, answer state toggles and the final submit payload.
     */
    private final SurveyItemCallBack callBack;

    /**
     * Rows of the product question. The same list object is handed to productAdapter, so changing
     * it here and then notifying the child adapter keeps both in step.
     */
    private final ArrayList<ProductListModel> productModels;
    /**
     * One child adapter shared by every product row. It is created with this class as its
     * Interaction, so row removals come back through onProductSelected.
     */
    private final SurveyProductChildAdapter productAdapter;

    /**
     * Set by openCamera to the file the camera writes into, and read again by handleActivityResult
     * for request 5000. It stays null if file creation failed, and in that case the camera is
     * never launched.
     */
    private File cameraImageFile;
    /**
     * Overwritten on each phone-question bind with the return of detectDefaultCountryCode, which
     * is always "IN"; it picks the default flag drawable.
     */
    private String countryIso = "IN";

    /**
     * Holds one entry per phone question id. Each bind of a phone row removes the earlier entries
     * for that id before adding a new one, and validatePhoneNumber looks the field up here.
     */
    private final List<SurveyPhoneNumberModel> phoneNumberModels = new ArrayList<>();
    /**
     * Shared by text and address questions. Text entries carry an EditText and a TextInputLayout;
     * address entries carry only the address TextView. validateTextbox and validateAddress take
     * the first entry whose question id matches, and handleActivityResult indexes the list
     * directly for request 5002.
     */
    private final List<DynamicEditTextModel> editTextModels = new ArrayList<>();
    /**
     * Keyed by the display name of a master row; each value is [row index, name, entity type,
     * parent id, row id], and the row id at index 4 becomes the selected entity id. Because the
     * key is the name alone, a name found in two master tables keeps only the entry stored last.
     */
    private final Map<String, List<String>> masterDataLookup = new HashMap<>(); // Contains the Master Data Information - including answers to all Master Data
    /**
     * Checked at the start of most bind methods, so a question's widgets are created only on its
     * first bind. Nothing in this class clears it, not even updateSurveyData when it replaces the
     * questions.
     */
    private final List<String> filledQuestionIds = new ArrayList<>();  // Question Ids whose views are already built
    private final List<EditText> editTexts = new ArrayList<>(); // Edit texts created for text questions
    /**
     * Each question has one list object shared by all its checkbox listeners. The list is stored
     * on the first check, and later unchecks remove from that same object, so an emptied list
     * stays in the map instead of being removed.
     */
    private final Map<String, List<String>> checkboxAnswers = new HashMap<>(); // Question Id, Checked Answers
    /**
     * Each value is a seven-element list: question text, question id, parent reference, master
     * data name, selected item, parent id of the selection, question type. Dependent lookups read
     * indexes 3, 4 and 6. Index 4 holds the entity id for dropdowns, the chosen display text for
     * type-suggest questions, and null after a reset.
     */
    private final Map<String, List<String>> dropdownAnswers = new HashMap<>(); // Question Id, Selected Entry Details
    /**
     * Maps a generated checkbox view id, as a string, to the option's value, so a listener can
     * turn the checked box into the value sent on submit.
     */
    private final Map<String, String> checkboxOptionValues = new HashMap<>();
    /**
     * Maps a generated radio button id, as a string, to its option value or master row name; radio
     * check listeners look the checked id up here.
     */
    private final Map<String, String> radioOptionValues = new HashMap<>();
    /**
     * Display text of the chosen spinner item per dropdown question. It is removed on every
     * selection and put back only for non-placeholder picks, so validateDropdown sees null while
     * the placeholder is shown.
     */
    private final Map<String, String> dropdownSelections = new HashMap<>();
    /**
     * Answers of type-suggest and customer questions, visible within the package and read by
     * validateTypeSuggest and validateCustomers.
     */
    final Map<String, String> textAnswers = new HashMap<>();
    /**
     * Holds star ratings as RatingBar's float text, such as "3.0", and also the option value of
     * rating questions shown as radio buttons; validateRating reads both kinds.
     */
    private final Map<String, String> ratingAnswers = new HashMap<>();
    /**
     * Option values of option-based dropdowns, in list order, per question id. Entry k matches
     * spinner item k+1, because spinner item 0 is the placeholder.
     */
    private final Map<String, List<String>> dropdownOptionValues = new HashMap<>();
    /**
     * Keyed by adapter position, not question id, because clearDependentChildren reaches children
     * by looking one and two positions past the parent. Only questions whose dependency type is
     * dependentdropdown get entries.
     */
    private final Map<Integer, DependentSpinnerModel> dependentSpinners = new HashMap<>();
    /**
     * Holds one DynamicRadioButtonModel per answered radio question. Each check removes the
     * earlier model for that question before adding the new one, and validateRadio reads it.
     */
    private final List<DynamicRadioButtonModel> radioModels = new ArrayList<>();
    /**
     * One entry per image question built so far, linking its ImageView and question id to the
     * media path that handleActivityResult fills in; the whole list travels with the submit
     * payload.
     */
    private final List<DynamicImageViewModelClass> imageModels = new ArrayList<>();
    /**
     * Lets repeated submit clicks skip inserting the same media path twice: validateImageUpload
     * writes database rows only when the path differs from the one kept here.
     */
    private final Map<String, String> storedMediaUrls = new HashMap<>(); // Question Id, media URL already stored
    /**
     * Both counters are raised before use, so the first option checkbox gets id 101 and the first
     * radio button gets id 301. They keep growing across all questions and rebinds.
     */
    public int checkboxIdCounter = 100;
    public int radioIdCounter = 300;
    /**
     * Master table name of the most recent dropdown or type-suggest pick.
     */
    private String masterDataName = "";
    private String surveyType = "";
    // Default Selected Id for Dropdown , but after selecting any value , the Id of selected value.
    private String selectedParentId = "0";
    /**
     * Dialing-code part of the CountryCodes entry whose ISO part is IN, filled by
     * detectDefaultCountryCode.
     */
    private String defaultCountryCode = "";
    /**
     * Drawable id of the flag last shown; 0 when no drawable is named after the country.
     */
    private int flagResId = 0;
    /**
     * Prefix added before the number in the phone answer. It is set on each phone bind, so with
     * several phone questions the one bound last decides it for all.
     */
    private String countryCodePrefix = "";
    /**
     * Starts true, so the first focus event in the whole form leaves hintText visible; every later
     * focus hides the focused row's hintText.
     */
    private boolean firstFocus = true;

    /**
     * Both objects are replaced at the start of every submit click, so entries from an earlier
     * failed attempt are dropped.
     */
    private JSONObject surveyJson = new JSONObject();
    private JSONArray surveyData = new JSONArray();
    /**
     * Filled during the submit walk from the last question that carries each message; one of the
     * two is passed to submitSurvey depending on connectivity.
     */
    private String onlineSubmitMessage;
    private String offlineSubmitMessage;
    /**
     * Subfolder for captured images, also passed to FormDataBase.insertMedia.
     */
    private final String folderName;

    /**
     * Overwritten by both createImageFile and compressImage; compressImage writes its output to
     * this path, which is also its input path.
     */
    private String imagePath; // Path of the image being captured or compressed

    private final String sessionId;
    private final String surveyId;
    private String surveyName;

    // Master Data Population
    private ArrayList<MasterDateBaseModel> masterRows = null;
    /**
     * Rows for the current parent selection; rebuilt by dropdown selection, spinner touch and
     * type-suggest focus.
     */
    private ArrayList<MasterDateBaseModel> dependentRows = null;

    /**
     * Every holder constructor compares this with "SinglePageCompactView", which switches the row
     * to wrap-content sizing and hides its Next buttons. Holders read it only when they are
     * created.
     */
    private String viewStyle = "";
    private String customerGroupId = "";
    private String customerGroupName = "";
    /**
     * When true, submit fills the location object from SessionManager and the last known
     * coordinates; otherwise all location fields are empty and the coordinates are zero.
     */
    private boolean locationEnabled;
    // Product Helpers
    private int productCounter = 0;
    /**
     * True after updateSurveyData, which makes the next product bind clear the rows and start over
     * with one empty row. setupProductList sets it false, so later binds keep the user's rows.
     */
    private boolean productListReload = true;
    /**
     * Questions in display order. Adapter position equals list index, and dependent lookups and
     * validators rely on that.
     */
    private List<DynamicFormDataFields> questions = new ArrayList<>();
    /**
     * Compared with "true". It decides both the location rules and whether an offline submit still
     * reaches submitSurvey.
     */
    private final String autoSubmit;

    // Product Helpers
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Source of the customer names offered as suggestions in the customer question.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    /**
     * Stores the survey identity and display settings. Questions start empty, so the list shows
     * nothing until updateSurveyData is called, and the product adapter created here is reused by
     * every product row.
     */
    public SurveyDynamicAdapter(Context context, String sessionId, String surveyId, String surveyName, String groupId, String groupName, String autoSubmit, SurveyItemCallBack callBack, String surveyType, String viewStyle, String customerGroupId, String customerGroupName, String folderName) {
        this.context = context;
        this.sessionId = sessionId;
        this.surveyId = surveyId;
        this.surveyName = surveyName;
        // SessionManager later supplies the address parts for the submit location.
        this.sessionManager = new SessionManager(context);
        PrefsUtil.fetchPrefString(context, "user_info", "user_id");

        // Camera is the only permission requested here, through the shared permissions manager.
        this.permissionsManager = AppPermissionsRunTime.getInstance();
        this.cameraPermissions = new ArrayList<>();
        this.cameraPermissions.add(AppPermissionsRunTime.Permission.CAMERA);
        this.callBack = callBack;

        this.groupId = groupId;
        this.groupName = groupName;
        this.autoSubmit = autoSubmit;
        this.surveyType = surveyType;
        this.viewStyle = viewStyle;
        this.customerGroupId = customerGroupId;
        this.customerGroupName = customerGroupName;
        this.folderName = folderName;

        productModels = new ArrayList<>();
        // Passing this registers the adapter as the child adapter's Interaction listener.
        productAdapter = new SurveyProductChildAdapter(this);

    }

    /**
     * Reads the number and the displayed country code from the row and asks the host to send the
     * code; the holder's current adapter position identifies the question.
     */
    private void sendOtp(SurveyOtpVH surveyOtpVH) {
        callBack.sendOtp(surveyOtpVH.getAdapterPosition(), Objects.requireNonNull(surveyOtpVH.phoneEditText.getText()).toString(), surveyOtpVH.countryCodeText.getText().toString());
    }

    /**
     * Resets the answers of up to two descendant questions after a dependent parent changes.
     * Children must sit right after their parent in the list: position+1 is checked against the
     * parent's id, and position+2 against that child's id. Example: parent at 3, child at 4
     * referencing 3, grandchild at 5 referencing 4; changing 3 resets 4 and 5.
     */
    private void clearDependentChildren(final DynamicFormDataFields dynamicFormDataFields, final int adapterPosition) {
        // The last question has no dependent children
        if (questions.size() <= adapterPosition + 1) {
            return;
        }
        // Nothing happens when the next question is not this parent's child; equalsIgnoreCase with
        // a null reference simply returns false.
        if (dynamicFormDataFields.getQuestionId().equalsIgnoreCase(questions.get(adapterPosition + 1).getParentReference())) {
            // Need To Remove All The Next Values
            if (dependentSpinners.containsKey(adapterPosition + 1)) {
                if (questions.get(adapterPosition + 1).getType().equalsIgnoreCase("dropdown")) {
                    // Index 0 is the placeholder item of every dropdown built by this class.
                    Objects.requireNonNull(dependentSpinners.get(adapterPosition + 1)).getmSpinner().setSelection(0);
                } else {
                    // Clearing the text fires the child's own TextWatcher, which, for a dependent
                    // type-suggest child, resets that child's children in turn.
                    Objects.requireNonNull(dependentSpinners.get(adapterPosition + 1)).getAutoCompleteTextView().getText().clear();
                }
                // Tells the host the child is unanswered again.
                updateQuestionState(questions.get(adapterPosition + 1).getQuestionId(), "Remove");

                // Setting Answers To Null
                List<String> listDb1 = new ArrayList<>();
                listDb1.add(questions.get(adapterPosition + 1).getQuestion());
                listDb1.add(questions.get(adapterPosition + 1).getQuestionId());
                listDb1.add(questions.get(adapterPosition + 1).getParentReference());
                listDb1.add(questions.get(adapterPosition + 1).getMasterData());
                listDb1.add(null);
                listDb1.add(selectedParentId);
                listDb1.add(questions.get(adapterPosition + 1).getType());
                dropdownAnswers.put(questions.get(adapterPosition + 1).getQuestionId(), listDb1);
            }

            // The grandchild only gets its widget and answered state reset here; its
            // dropdownAnswers entry is not rewritten.
            if (questions.size() > adapterPosition + 2) {
                if (questions.get(adapterPosition + 2).getParentReference() != null) {
                    if (questions.get(adapterPosition + 1).getQuestionId().equalsIgnoreCase(questions.get(adapterPosition + 2).getParentReference())) {
                        if (dependentSpinners.containsKey(adapterPosition + 2)) {
                            if (questions.get(adapterPosition + 2).getType().equalsIgnoreCase("dropdown")) {
                                Objects.requireNonNull(dependentSpinners.get(adapterPosition + 2)).getmSpinner().setSelection(0);
                            } else {
                                Objects.requireNonNull(dependentSpinners.get(adapterPosition + 2)).getAutoCompleteTextView().getText().clear();
                            }
                            updateQuestionState(questions.get(adapterPosition + 2).getQuestionId(), "Remove");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one check box per choice inside the scrollable form area and records the checked
     * values per question. Master-data questions use the distinct row names as both labels and
     * answers. Option questions show option text and record option values through generated ids.
     * All boxes of one question share a single answer list, and the host hears "Add" while that
     * list holds at least one entry.
     */
    private void bindCheckboxQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields) {

        ScrollView mScrollView = new ScrollView(context);

        // Building happens only on the first bind of this question id; later binds leave the
        // existing boxes and listeners alone.
        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());
            final List<String> list = new ArrayList<>();

            // Checkbox and radio questions use the scrollable layout, so its scroll view and the
            // scroll Next button are shown.
            holder.scrollView.setVisibility(View.VISIBLE);
            holder.nextScrollButton.setVisibility(View.VISIBLE);

            // The holder's question TextView may still sit in another layout from an earlier
            // build, and a view can have only one parent, so it is detached first.
            if (holder.questionText.getParent() != null) {
                ((ViewGroup) holder.questionText.getParent()).removeView(holder.questionText);
            }

            holder.questionText.setText(dynamicFormDataFields.getQuestion());
            holder.scrollFormLayout.addView(holder.questionText);
            if (!dynamicFormDataFields.getMasterData().equalsIgnoreCase("")) {

                String masterRowName = dynamicFormDataFields.getMasterData();
                // Rows come from the local master table named by the question.
                masterRows = MasterFormDataBase.getMasterDataRows(context, masterRowName);
                List<String> masterData = new ArrayList<>();
                // Keeps the first occurrence of each name, in row order. Example: names A, B, A, C
                // give boxes A, B, C.
                for (int i = 0; i < masterRows.size(); i++) {
                    if (!masterData.contains(masterRows.get(i).getCOLUMN_NAME())) {
                        masterData.add(masterRows.get(i).getCOLUMN_NAME());
                    }
                }

                for (int i = 0; i < masterData.size(); i++) {
                    try {
                        // Each box is a new view stored in the holder field, so only the last box
                        // created stays referenced there.
                        holder.checkBox = new CheckBox(context);

                        // Each box sits in its own ScrollView wrapper, full width with
                        // wrap-content height.
                        ScrollView scrollView = new ScrollView(context);
                        scrollView.setScrollbarFadingEnabled(false);
                        scrollView.setScrollBarSize(10);
                        scrollView.setFillViewport(true);
                        scrollView.setTop(2);
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


                        int id = holder.checkBox.getId();
                        holder.checkBox.setText(masterData.get(i));

                        if (holder.checkBox.getParent() != null) {
                            ((ViewGroup) holder.checkBox.getParent()).removeView(holder.checkBox);
                        }

                        scrollView.removeView(scrollView);
                        scrollView.addView(holder.checkBox);
                        holder.scrollFormLayout.addView(scrollView);
                        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                            int id1 = buttonView.getId();
                            String text = buttonView.getText().toString();
                            if (isChecked) {
                                // Master-data boxes record their label text; duplicates were
                                // removed above, so each label stands for one answer.
                                list.add(text);
                                // Put again on every check, but always the same list object.
                                checkboxAnswers.put(dynamicFormDataFields.getQuestionId(), list);
                            } else {
                                // An uncheck can only follow a check, so the entry exists here;
                                // remove(Object) drops the first equal value.
                                checkboxAnswers.get(dynamicFormDataFields.getQuestionId()).remove(text);
                            }
                            // Example: checking two boxes and unchecking one leaves one entry, so
                            // the state stays "Add"; unchecking the second sends "Remove".
                            if (list.size() >= 1) {
                                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
                            } else {
                                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Remove");
                            }

                            List<String> allCheckboxAns = checkboxAnswers.get(dynamicFormDataFields.getQuestionId());
                            List<String> allCheckboxAns1 = checkboxAnswers.get(dynamicFormDataFields.getQuestionId());
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Option-based branch: one box per option, in option order.
                for (int i = 0; i < dynamicFormDataFields.getOptions().size(); i++) {
                    try {
                        holder.checkBox = new CheckBox(context);

                        ScrollView scrollView = new ScrollView(context);
                        scrollView.setScrollbarFadingEnabled(false);
                        scrollView.setScrollBarSize(10);
                        scrollView.setFillViewport(true);
                        scrollView.setTop(2);
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


                        // Raised before setId, so ids stay unique among the option checkboxes this
                        // adapter creates and can key checkboxOptionValues.
                        checkboxIdCounter++;
                        int id = holder.checkBox.getId();
                        holder.checkBox.setId(checkboxIdCounter);
                        // Records which option value this id stands for; the label below shows the
                        // option text instead.
                        checkboxOptionValues.put(String.valueOf(checkboxIdCounter), dynamicFormDataFields.getOptions().get(i).getValue());
                        holder.checkBox.setText(dynamicFormDataFields.getOptions().get(i).getText());

                        if (holder.checkBox.getParent() != null) {
                            ((ViewGroup) holder.checkBox.getParent()).removeView(holder.checkBox);
                        }

                        scrollView.removeView(scrollView);
                        scrollView.addView(holder.checkBox);
                        holder.scrollFormLayout.addView(scrollView);

                        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            int id1 = buttonView.getId();
                            String text = buttonView.getText().toString();
                            // The checked view's id leads back to its option value, so the answer
                            // list holds values, not display text.
                            String checkboxValue = checkboxOptionValues.get(String.valueOf(id1));
                            if (isChecked) {
                                list.add(checkboxValue);
                                checkboxAnswers.put(dynamicFormDataFields.getQuestionId(), list);
                            } else {
                                // Removes that value from the shared list; if two options share a
                                // value, each uncheck removes one copy.
                                checkboxAnswers.get(dynamicFormDataFields.getQuestionId()).remove(checkboxValue);
                            }
                            if (list.size() >= 1) {
                                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
                            } else {
                                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Remove");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and empties every EditText it finds, including those in
     * nested groups; used to wipe the six OTP boxes.
     */
    private void clearEditTexts(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            // Only groups that have children are descended into.
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearEditTexts((ViewGroup) view);
        }
    }

    /**
     * Builds a tappable TextView for an address question, registered in editTextModels so
     * validateAddress can read its text. A tap hands off to the host's location picker, and the
     * picked address, latitude and longitude come back through handleActivityResult with request
     * 5002.
     */
    private void bindAddressQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final int position) {
        try {
            if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
                filledQuestionIds.add(dynamicFormDataFields.getQuestionId());


                // Creating View for A Textbox
                holder.placeholderText = new TextView(context);
                // The placeholder is set as a hint, so the view looks empty until an address is
                // written into it.
                holder.placeholderText.setHint(dynamicFormDataFields.getPlaceHolder());
                // Fixed height of 100 pixels.
                holder.placeholderText.setHeight(100);
                holder.placeholderText.setGravity(Gravity.CENTER_VERTICAL);
                holder.placeholderText.setEllipsize(TextUtils.TruncateAt.END);
                holder.placeholderText.setBackgroundColor(context.getResources().getColor(R.color.white));
                // Tagged with the question id, like the text fields.
                holder.placeholderText.setTag(dynamicFormDataFields.getQuestionId());

                // Creating Models and Setting Values to Models
                DynamicEditTextModel dynamicEditTextModel = new DynamicEditTextModel();
                dynamicEditTextModel.setAddress(holder.placeholderText);
                dynamicEditTextModel.setQuestionId(dynamicFormDataFields.getQuestionId());
                editTextModels.add(dynamicEditTextModel);

                // Configuring Question [Adding And Removing]
                holder.questionText.setText(dynamicFormDataFields.getQuestion());
                // The question label goes above the address view in the plain form layout.
                holder.formLayout.addView(holder.questionText);
                holder.formLayout.addView(holder.placeholderText);

                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // The index is computed when tapped, as the last position in editTextModels at
                // that moment, not when this row was built; handleActivityResult later uses the
                // index it gets back to find the address view.
                holder.placeholderText.setOnClickListener(view -> callBack.openLocationPicker(position, editTextModels.size() - 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a type-ahead field whose suggestions come from a master table or from option texts.
     * Picking a suggestion stores the answer in textAnswers and, through dropdownAnswers, feeds
     * child questions. On a dependent question, focus changes reload the suggestions from the rows
     * under the parent's current answer. Clearing the field removes the answer and, for dependent
     * questions, resets the children.
     */
    private void bindTypeSuggestQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final List<DynamicFormDataOptions> options) {

        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            if (holder.autoCompleteView.getParent() != null) {
                ((ViewGroup) holder.autoCompleteView.getParent()).removeView(holder.autoCompleteView);
            }

            holder.questionText.setText(dynamicFormDataFields.getQuestion());


            if (holder.formLayout.getParent() != null)
                ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);

            if (holder.questionText.getParent() != null)
                ((ViewGroup) holder.questionText.getParent()).removeView(holder.questionText);

            // The question is marked as built after the old views are detached and before the new
            // ones are created.
            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());

            holder.formLayout.addView(holder.questionText);

            // A fresh AutoCompleteTextView is created on the first bind; threshold 1 shows
            // suggestions after a single typed character.
            holder.autoCompleteView = new AutoCompleteTextView(context);
            holder.autoCompleteView.setThreshold(1);

            // Shared with the focus listener, which clears and refills this same list.
            final List<String> spinnerData = new ArrayList<>();
            // Getting Master Data For Dropdown

            if (!dynamicFormDataFields.getMasterData().equalsIgnoreCase("")) {
                String masterRowName = dynamicFormDataFields.getMasterData();

                final ArrayList<MasterDateBaseModel> masterData = MasterFormDataBase.getMasterDataRows(context, masterRowName);

                // Duplicate names are shown once, and the first row with a name supplies its
                // lookup entry. Example: rows [A, B, A] give suggestions A, B, with lookup A
                // pointing at row index 0.
                for (int j = 0; j < masterData.size(); j++) {
                    if (!spinnerData.contains(masterData.get(j).getCOLUMN_NAME())) {
                        spinnerData.add(masterData.get(j).getCOLUMN_NAME());
                        List<String> listDb = new ArrayList<>();
                        listDb.add(String.valueOf(j));
                        listDb.add(masterData.get(j).getCOLUMN_NAME());
                        listDb.add(masterData.get(j).getCOLUMN_ENTITY_TYPE());
                        listDb.add(masterData.get(j).getCOLUMN_PARENT_ID());
                        listDb.add(masterData.get(j).getCOLUMN_ID());
                        masterDataLookup.put(masterData.get(j).getCOLUMN_NAME(), listDb);
                    }
                }

            } else {
                // Getting From Options
                for (int i = 0; i < options.size(); i++) {
                    // Uses option texts only and makes no lookup entries, so a pick here has no
                    // entity id.
                    spinnerData.add(options.get(i).getText());
                }
            }

            // Dependent questions register under this row's adapter position with an empty answer,
            // which clearDependentChildren needs in order to find them.
            if ((dynamicFormDataFields.getDependencyType() != null)) {
                if ((dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown"))) {
                    DependentSpinnerModel dependentSpinnerModel = new DependentSpinnerModel();
                    dependentSpinnerModel.setAnswer("");
                    dependentSpinnerModel.setAutoCompleteTextView(holder.autoCompleteView);
                    dependentSpinnerModel.setqId(dynamicFormDataFields.getQuestionId());
                    dependentSpinners.put(holder.getAdapterPosition(), dependentSpinnerModel);
                }
            }

            // The initial suggestions have no placeholder entry, unlike the rebuilt list below.
            holder.textAdapter = new ArrayAdapter<>(context, R.layout.custom_textview, spinnerData);

            holder.autoCompleteView.setAdapter(holder.textAdapter);
            holder.autoCompleteView.setHint(dynamicFormDataFields.getPlaceHolder());
            holder.formLayout.addView(holder.autoCompleteView);

            // Runs both on gaining and on losing focus, since hasFocus is not checked.
            holder.autoCompleteView.setOnFocusChangeListener((v, hasFocus) -> {
                try {
                    // Only questions with a parent reference reload their suggestions; a null
                    // reference keeps the initial list.
                    if (dynamicFormDataFields.getParentReference() != null) {
                        // An empty parent reference means a top-level list: rows whose parent id
                        // is "0".
                        if (dynamicFormDataFields.getParentReference().equalsIgnoreCase("")) {
                            dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                    dynamicFormDataFields.getMasterData(),
                                    "0");
                        } else {
                            String parentId;

                            if (dynamicFormDataFields.getDependencyType() != null
                                    && dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown")) {
                                // A parent with no stored answer yet leads to a null parent id
                                // below.
                                if (dropdownAnswers.containsKey(dynamicFormDataFields.getParentReference())) {
                                    // Index 6 is the parent's type. A type-suggest parent stores
                                    // display text at index 4, so its entity id is looked up in
                                    // the parent's master table (index 3), and an empty result
                                    // becomes null.
                                    if (dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(6).equalsIgnoreCase("typeSuggest")) {
                                        parentId = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                        String entityid = MasterFormDataBase.getEntityId(context, dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(3), parentId);
                                        if (!entityid.equalsIgnoreCase("")) {
                                            parentId = entityid;
                                        } else {
                                            parentId = null;
                                        }
                                        dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                                dynamicFormDataFields.getMasterData(),
                                                parentId);

                                    } else {

                                        // A dropdown parent already stores its entity id at index
                                        // 4.
                                        parentId = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                        dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                                dynamicFormDataFields.getMasterData(),
                                                parentId);
                                    }
                                } else {

                                    parentId = null;
                                    dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                            dynamicFormDataFields.getMasterData(),
                                            parentId);
                                }
                            } else {
                                // Same logic without the dependency check. Here a missing parent
                                // answer makes get return null and the next call throws; the catch
                                // below prints it and the list stays as it was.
                                if (dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(6).equalsIgnoreCase("typeSuggest")) {
                                    parentId = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                    String entityid = MasterFormDataBase.getEntityId(context, dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(3), parentId);
                                    if (!entityid.equalsIgnoreCase("")) {
                                        parentId = entityid;
                                    } else {
                                        parentId = null;
                                    }
                                    dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                            dynamicFormDataFields.getMasterData(),
                                            parentId);

                                } else {

                                    parentId = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                    dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                            dynamicFormDataFields.getMasterData(),
                                            parentId);
                                }
                            }
                        }

                        // Refills the shared list in place: placeholder first, then distinct child
                        // names, each registered in masterDataLookup.
                        spinnerData.clear();
                        spinnerData.add(dynamicFormDataFields.getPlaceHolder());

                        for (int i = 0; i < dependentRows.size(); i++) {
                            if (!spinnerData.contains(dependentRows.get(i).getCOLUMN_NAME())) {
                                spinnerData.add(dependentRows.get(i).getCOLUMN_NAME());
                                List<String> listDb = new ArrayList<>();
                                listDb.add(String.valueOf(i));
                                listDb.add(dependentRows.get(i).getCOLUMN_NAME());
                                listDb.add(dependentRows.get(i).getCOLUMN_ENTITY_TYPE());
                                listDb.add(dependentRows.get(i).getCOLUMN_PARENT_ID());
                                listDb.add(dependentRows.get(i).getCOLUMN_ID());
                                masterDataLookup.put(dependentRows.get(i).getCOLUMN_NAME(), listDb);
                            }
                        }
                        // For a dependent type-suggest question, the model's answer is set to
                        // empty at bind and never changed in this class, so the adapter is
                        // replaced on every focus change.
                        if (dependentSpinners.size() > 0) {
                            if (Objects.requireNonNull(dependentSpinners.get(holder.getAdapterPosition())).getAnswer().equalsIgnoreCase("")) {
                                holder.textAdapter = new ArrayAdapter<>(context, R.layout.custom_textview, spinnerData);
                                holder.autoCompleteView.setAdapter(holder.textAdapter);
                            }
                        } else {
                            holder.textAdapter = new ArrayAdapter<>(context, R.layout.custom_textview, spinnerData);
                            holder.autoCompleteView.setAdapter(holder.textAdapter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


            // Stores the picked suggestion. With a parent reference, the pick also becomes the
            // dropdownAnswers entry that children read; without one, only textAnswers changes.
            holder.autoCompleteView.setOnItemClickListener((parent, view, position, id) -> {
                if (dynamicFormDataFields.getParentReference() != null) {
                    // The lookup uses the text now in the field. Option-based questions have no
                    // lookup entries, so their entity id stays null.
                    List<String> masterEntryList = masterDataLookup.get(holder.autoCompleteView.getText().toString());
                    String entityId = masterEntryList != null ? masterEntryList.get(4) : null; //Entity Id Of Used Data
                    String positions = String.valueOf(position);
                    masterDataName = dynamicFormDataFields.getMasterData(); // Getting / Managing Master Data
                    // A top-level pick resets the shared parent id to "0"; otherwise the picked
                    // row's id becomes the parent id, which needs a lookup entry for the text.
                    if (dynamicFormDataFields.getParentReference().equalsIgnoreCase("")) {
                        selectedParentId = "0";
                    } else {
                        selectedParentId = Objects.requireNonNull(masterEntryList).get(4); // Getting Parent ID For Next level [Entity ID]
                    }

                    // Falls back to the entity id only if reading the clicked item fails; normally
                    // the clicked display text is stored.
                    String selectedItem = entityId;
                    try {
                        selectedItem = (String) parent.getItemAtPosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same seven-element layout as in dropdownAnswers, with the clicked text at
                    // index 4.
                    List<String> dropdown = new ArrayList<>();
                    dropdown.add(dynamicFormDataFields.getQuestion());
                    dropdown.add(dynamicFormDataFields.getQuestionId());
                    dropdown.add(dynamicFormDataFields.getParentReference());
                    dropdown.add(dynamicFormDataFields.getMasterData());
                    dropdown.add(selectedItem);
                    dropdown.add(selectedParentId);
                    dropdown.add(dynamicFormDataFields.getType());


                    if (dynamicFormDataFields.getDependencyType() != null) {
                        if (dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown")) {
                            if (dependentSpinners.size() > 0) {
                                // ------------------ CONTROL WILL BE COME HERE ONLY IF MODIFICATION IS DONE.-----------------------------------
                                if (!Objects.requireNonNull(dependentSpinners.get(holder.getAdapterPosition())).getAnswer().equalsIgnoreCase(holder.autoCompleteView.getText().toString())) {
                                    dropdownAnswers.put(dynamicFormDataFields.getQuestionId(), dropdown);
                                    // This question's new answer is stored before its children are
                                    // reset.
                                    clearDependentChildren(dynamicFormDataFields, holder.getAdapterPosition());
                                }
                            }
                        }
                    }

                    // Storing the answer unless the placeholder is selected
                    if (!holder.autoCompleteView.getText().toString().equalsIgnoreCase(dynamicFormDataFields.getPlaceHolder()))
                        dropdownAnswers.put(dynamicFormDataFields.getQuestionId(), dropdown);

                    // The scroll happens only on the first pick. A later pick replaces the stored
                    // text, and emptying the field removes it through the text watcher below.
                    if (!textAnswers.containsKey(dynamicFormDataFields.getQuestionId())) {
                        if (!holder.autoCompleteView.getText().toString().equalsIgnoreCase(dynamicFormDataFields.getPlaceHolder())) {
                            textAnswers.put(dynamicFormDataFields.getQuestionId(), holder.autoCompleteView.getText().toString());
                            updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
                            goToNextPage(holder.getAdapterPosition());
                        }
                    } else if (!holder.autoCompleteView.getText().toString().equalsIgnoreCase(dynamicFormDataFields.getPlaceHolder())) {
                        textAnswers.put(dynamicFormDataFields.getQuestionId(), holder.autoCompleteView.getText().toString());
                    }
                } else {

                    // Without a parent reference, the clicked text is stored whether or not it
                    // equals the placeholder. The first pick also marks the question answered and
                    // moves on.
                    if (!textAnswers.containsKey(dynamicFormDataFields.getQuestionId())) {
                        textAnswers.put(dynamicFormDataFields.getQuestionId(), holder.autoCompleteView.getText().toString());
                        updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
                        goToNextPage(holder.getAdapterPosition());
                    } else {
                        textAnswers.put(dynamicFormDataFields.getQuestionId(), holder.autoCompleteView.getText().toString());
                    }
                }

            });

            // Watches typing, not only picks, so it notices when the field is emptied.
            holder.autoCompleteView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String enteredValue = s.toString();
                    if ((dynamicFormDataFields.getDependencyType() != null)) {
                        if ((dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown"))) {
                            // Emptying a dependent field resets its children and stores a null
                            // selection, so a child's lookup no longer uses the old parent.
                            if (enteredValue.isEmpty()) {
                                clearDependentChildren(dynamicFormDataFields, holder.getAdapterPosition());

                                List<String> dropdown = new ArrayList<>();
                                dropdown.add(dynamicFormDataFields.getQuestion());
                                dropdown.add(dynamicFormDataFields.getQuestionId());
                                dropdown.add(dynamicFormDataFields.getParentReference());
                                dropdown.add(dynamicFormDataFields.getMasterData());
                                dropdown.add(null);
                                dropdown.add(selectedParentId);
                                dropdown.add(dynamicFormDataFields.getType());

                                dropdownAnswers.put(dynamicFormDataFields.getQuestionId(), dropdown);
                            }
                        }
                    }
                    // Removing the answer also re-arms the first-pick branch above, so the next
                    // pick scrolls again.
                    if (enteredValue.isEmpty()) {

                        textAnswers.remove(dynamicFormDataFields.getQuestionId());
                        updateQuestionState(dynamicFormDataFields.getQuestionId(), "Remove");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Builds a spinner whose first item is the placeholder, followed by distinct master names or
     * option texts. A selection stores its display text in dropdownSelections and a seven-element
     * answer in dropdownAnswers. For dependent questions, a changed selection also resets the
     * children, and a touch reloads the item list from the rows under the parent's current answer.
     */
    private void bindDropdownQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final List<DynamicFormDataOptions> options) {

        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());
            // The holder's old spinner, if attached, is detached before a new one replaces it.
            if (holder.spinner.getParent() != null) {
                ((ViewGroup) holder.spinner.getParent()).removeView(holder.spinner);
            }

            holder.questionText.setText(dynamicFormDataFields.getQuestion());

            if (holder.formLayout.getParent() != null)
                ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);

            if (holder.questionText.getParent() != null)
                ((ViewGroup) holder.questionText.getParent()).removeView(holder.questionText);

            holder.formLayout.addView(holder.questionText);

            holder.spinner = new Spinner(context);

            final List<String> spinnerData = new ArrayList<>();
            // Getting Master Data For Dropdown
            if (!dynamicFormDataFields.getMasterData().equalsIgnoreCase("")) {
                String masterRowName = dynamicFormDataFields.getMasterData();
                final ArrayList<MasterDateBaseModel> masterData = MasterFormDataBase.getMasterDataRows(context, masterRowName);

                // The placeholder sits at index 0, so after duplicates are removed each master
                // name follows it from index 1 on.
                spinnerData.add(dynamicFormDataFields.getPlaceHolder());
                for (int j = 0; j < masterData.size(); j++) {
                    // Example: rows [North, South, North] give items [placeholder, North, South].
                    if (!spinnerData.contains(masterData.get(j).getCOLUMN_NAME())) {
                        spinnerData.add(masterData.get(j).getCOLUMN_NAME());
                        List<String> listDb = new ArrayList<>();
                        listDb.add(String.valueOf(j));
                        listDb.add(masterData.get(j).getCOLUMN_NAME());
                        listDb.add(masterData.get(j).getCOLUMN_ENTITY_TYPE());
                        listDb.add(masterData.get(j).getCOLUMN_PARENT_ID());
                        listDb.add(masterData.get(j).getCOLUMN_ID());
                        masterDataLookup.put(masterData.get(j).getCOLUMN_NAME(), listDb);
                    }
                }

            } else {

                // Getting From Options
                spinnerData.add(dynamicFormDataFields.getPlaceHolder());
                List<String> spinnerOptionsValue = new ArrayList<>();
                for (int i = 0; i < options.size(); i++) {
                    spinnerData.add(options.get(i).getText());
                    spinnerOptionsValue.add(options.get(i).getValue());
                }

                // Stored per question; entry k matches spinner item k+1.
                dropdownOptionValues.put(dynamicFormDataFields.getQuestionId(), spinnerOptionsValue);
            }

            try {
                if ((dynamicFormDataFields.getDependencyType() != null)) {
                    if ((dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown"))) {
                        // Registered under this row's adapter position with an empty answer, which
                        // is filled once a real item is chosen.
                        DependentSpinnerModel dependentSpinnerModel = new DependentSpinnerModel();
                        dependentSpinnerModel.setmSpinner(holder.spinner);
                        dependentSpinnerModel.setqId(dynamicFormDataFields.getQuestionId());
                        dependentSpinnerModel.setAnswer("");
                        dependentSpinners.put(holder.getAdapterPosition(), dependentSpinnerModel);
                    }
                }

                // Logs the item count, placeholder included.
                Util.printLog("SurveyDynamicAdapter", "DropDown Data: " + spinnerData.size());
                holder.dropdownAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, spinnerData);
                holder.spinner.setAdapter(holder.dropdownAdapter);
                holder.formLayout.addView(holder.spinner);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A Spinner also reports its initial selection, index 0, which takes the placeholder
            // branch below.
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    String selectedItem = null;
                    try {
                        // Looks up the shown text. Option items and the placeholder have no lookup
                        // entry, so requireNonNull throws and the catch prints it; selectedItem
                        // then stays null and selectedParentId keeps its earlier value.
                        List<String> masterEntryList = masterDataLookup.get(spinnerData.get(position));
                        selectedItem = Objects.requireNonNull(masterEntryList).get(4); //Entity Id Of Used Data
                        String positions = String.valueOf(position - 1);
                        masterDataName = dynamicFormDataFields.getMasterData(); // Getting / Managing Master Data
                        // A top-level question resets the parent id to "0"; a child uses its own
                        // row id as the parent id for the next level.
                        if (dynamicFormDataFields.getParentReference().equalsIgnoreCase("")) {
                            selectedParentId = "0";
                        } else {
                            selectedParentId = Objects.requireNonNull(masterEntryList).get(4); // Getting Parent ID For Next level [Entity ID]
                        }
                        // Refreshes the shared dependentRows from this question's master table
                        // with the new selectedParentId. The lists actually shown are rebuilt on
                        // touch and on focus.
                        dependentRows = MasterFormDataBase.getRowsByParentId(context, masterDataName, selectedParentId); // Getting array by using parent id

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Cleared first, so the placeholder branch leaves no selection for
                        // validateDropdown.
                        dropdownSelections.remove(dynamicFormDataFields.getQuestionId()); // Removing Previous Answer

                        List<String> dropdown = new ArrayList<>();
                        dropdown.add(dynamicFormDataFields.getQuestion());
                        dropdown.add(dynamicFormDataFields.getQuestionId());
                        dropdown.add(dynamicFormDataFields.getParentReference());
                        dropdown.add(dynamicFormDataFields.getMasterData());
                        dropdown.add(selectedItem);
                        dropdown.add(selectedParentId);
                        dropdown.add(dynamicFormDataFields.getType());
                        // Display text of the shown item; this, not the entity id, is what gets
                        // submitted.
                        String selectedValue = holder.spinner.getSelectedItem().toString();  // Getting Selected Value

                        if ((dynamicFormDataFields.getDependencyType() != null)) {
                            if ((dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown"))) {
                                if (dependentSpinners.size() > 0) {
                                    // ------------------ CONTROL WILL BE COME HERE ONLY IF MODIFICATION IS DONE. -----------------------------------
                                    if (!Objects.requireNonNull(dependentSpinners.get(holder.getAdapterPosition())).getAnswer().equalsIgnoreCase(spinnerData.get(position))) {
                                        dropdownAnswers.put(dynamicFormDataFields.getQuestionId(), dropdown);
                                        clearDependentChildren(dynamicFormDataFields, holder.getAdapterPosition());
                                    }
                                }
                            }
                        }

                        // Example: with items [placeholder, North, South], index 2 is an answer
                        // and index 0 marks the question unanswered.
                        if (position != 0) {
                            // Position 0 is the placeholder; any other item is an answer
                            goToNextPage(holder.getAdapterPosition());
                            // The host is told after the scroll request.
                            updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");

                            // Stored with the entity id at index 4, which child lookups use
                            // directly as the parent id.
                            dropdownAnswers.put(dynamicFormDataFields.getQuestionId(), dropdown);
                            dropdownSelections.put(dynamicFormDataFields.getQuestionId(), selectedValue);

                            if ((dynamicFormDataFields.getDependencyType() != null)) {
                                if ((dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown"))) {
                                    // Replaces the model with one that holds the chosen text, so
                                    // the change check above can tell a new pick from a repeat.
                                    DependentSpinnerModel dependentSpinnerModel = new DependentSpinnerModel();
                                    dependentSpinnerModel.setmSpinner(holder.spinner);
                                    dependentSpinnerModel.setqId(dynamicFormDataFields.getQuestionId());
                                    dependentSpinnerModel.setParentId(selectedParentId);
                                    dependentSpinnerModel.setEntityId(selectedItem);
                                    dependentSpinnerModel.setAnswer(spinnerData.get(position));
                                    dependentSpinners.put(holder.getAdapterPosition(), dependentSpinnerModel);
                                }
                            }
                        } else {
                            // Placeholder chosen: the answered state is removed, while
                            // dropdownAnswers keeps whatever it held.
                            updateQuestionState(dynamicFormDataFields.getQuestionId(), "Remove");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            /*
             *  Populating OR Setting-Up Child Dropdown When User is returning from child Activity
             * */

            holder.spinner.setOnTouchListener((v, event) -> {
                /*
                 * ----------- CLEAR ANSWERS FOR CHILD DROP DOWN WHENEVER PARENT HAS BEEN CHANGED ------------- *
                 * need to Clear Answers For Dependent Dropdown. Otherwise, invalid Data Is added Into answers. *
                 * --------------------------------------------------------------------------------------------*/
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Acts when the finger lifts, before the spinner shows its list, so a child
                    // sees items for the parent's current answer.
                    try {
                        // Questions without a parent reference keep the list built at bind time.
                        if (dynamicFormDataFields.getParentReference() != null) {
                            if (dynamicFormDataFields.getParentReference().equalsIgnoreCase("")) {
                                dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                        dynamicFormDataFields.getMasterData(),
                                        "0");
                            } else {
                                String parentID;

                                if (dynamicFormDataFields.getDependencyType() != null
                                        && dynamicFormDataFields.getDependencyType().equalsIgnoreCase("dependentdropdown")) {
                                    if (dropdownAnswers.containsKey(dynamicFormDataFields.getParentReference())) {
                                        // A type-suggest parent stores display text, so its entity
                                        // id is looked up in the parent's master table. Here an
                                        // empty result is passed on unchanged, unlike in the
                                        // type-suggest focus handler.
                                        if (dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(6).equalsIgnoreCase("typeSuggest")) {
                                            parentID = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                            String entityid = MasterFormDataBase.getEntityId(context, dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(3), parentID);
                                            dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                                    dynamicFormDataFields.getMasterData(),
                                                    entityid);
                                        } else {
                                            parentID = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                            dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                                    dynamicFormDataFields.getMasterData(),
                                                    parentID);
                                        }
                                    } else {
                                        // No parent answer yet: rows are queried with a null
                                        // parent id.
                                        dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                                dynamicFormDataFields.getMasterData(),
                                                null);
                                    }
                                } else {
                                    // The non-dependent path reads the parent's index 4 directly;
                                    // a missing parent answer throws and the catch prints it.
                                    parentID = dropdownAnswers.get(dynamicFormDataFields.getParentReference()).get(4);
                                    dependentRows = MasterFormDataBase.getRowsByParentId(context,
                                            dynamicFormDataFields.getMasterData(),
                                            parentID);
                                }
                            }

                            // Refills the list in place, placeholder first, registering the child
                            // names in masterDataLookup.
                            spinnerData.clear();
                            spinnerData.add(dynamicFormDataFields.getPlaceHolder());

                            for (int i = 0; i < dependentRows.size(); i++) {
                                if (!spinnerData.contains(dependentRows.get(i).getCOLUMN_NAME())) {
                                    spinnerData.add(dependentRows.get(i).getCOLUMN_NAME());
                                    List<String> listDb = new ArrayList<>();
                                    listDb.add(String.valueOf(i));
                                    listDb.add(dependentRows.get(i).getCOLUMN_NAME());
                                    listDb.add(dependentRows.get(i).getCOLUMN_ENTITY_TYPE());
                                    listDb.add(dependentRows.get(i).getCOLUMN_PARENT_ID());
                                    listDb.add(dependentRows.get(i).getCOLUMN_ID());
                                    masterDataLookup.put(dependentRows.get(i).getCOLUMN_NAME(), listDb);
                                }
                            }
                            // The adapter is replaced only while the stored answer is empty; after
                            // a real pick, the adapter in place is kept.
                            if (dependentSpinners.size() > 0) {
                                if (dependentSpinners.get(holder
                                        .getAdapterPosition()).getAnswer().equalsIgnoreCase("")) {
                                    holder.dropdownAdapter = new ArrayAdapter<>(context,
                                            android.R.layout.simple_list_item_1,
                                            spinnerData);
                                    holder.spinner.setAdapter(holder.dropdownAdapter);
                                }
                            } else {
                                holder.dropdownAdapter = new ArrayAdapter<>(context,
                                        android.R.layout.simple_list_item_1,
                                        spinnerData);
                                holder.spinner.setAdapter(holder.dropdownAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returning false leaves the touch to the Spinner, so it still opens normally.
                return false;
            });
        }
    }

    /**
     * Creates an empty JPEG file under the app's private files directory, in
     * ralleria/images/<folderName>. Its path is also kept in imagePath.
     */
    private File createImageFile() throws IOException {

        // The prefix holds the epoch milliseconds, and createTempFile adds a unique number before
        // ".jpg", so two captures in the same millisecond still get separate files.
        String imageFileName = "JPEG_" + new Date().getTime() + "_";
        File storageDir = new File(context.getFilesDir(), "ralleria/images/" + folderName);
        // If the folder cannot be made, createTempFile throws IOException; openCamera catches it
        // and then skips the camera.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Every move forward goes through the host, which gets the position of the row being left.
     */
    private void goToNextPage(final int adapterPosition) {
        callBack.scrollToNextQuestion(adapterPosition);
    }

    /**
     * Re-adds the styled Next button at the end of the form layout on every bind, detaching it
     * first because a view can have only one parent. The click uses the position passed at bind
     * time, not the holder's current position.
     */
    private void bindNextButton(final RecyclerView.ViewHolder holder, int adapterPosition) {
        try {
            if (((ViewHolder) holder).nextButton.getParent() != null) {
                ((ViewGroup) ((ViewHolder) holder).nextButton.getParent()).removeView(((ViewHolder) holder).nextButton);
            }

            if (((ViewHolder) holder).formLayout.getParent() != null)
                ((ViewGroup) ((ViewHolder) holder).formLayout.getParent()).removeView(((ViewHolder) holder).formLayout);

            ((ViewHolder) holder).nextButton.setText(context.getResources().getString(R.string.next));
            ((ViewHolder) holder).nextButton.setTextSize(12f);
            ((ViewHolder) holder).nextButton.setTextColor(Color.parseColor("#ffffff"));
            ((ViewHolder) holder).nextButton.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            ((ViewHolder) holder).nextButton.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            ((ViewHolder) holder).nextButton.setBackground(context.getResources().getDrawable(R.drawable.btn_selector));
            ((ViewHolder) holder).formLayout.addView(((ViewHolder) holder).nextButton);
            ((ViewHolder) holder).nextButton.setOnClickListener(v -> goToNextPage(adapterPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an empty product row. After the increment, productCounter is the new row's id, under
     * which the row is also kept in selectedProducts.
     */
    private void addProductRow(int position) {
        // Example: with rows 0 and 1 present, productCounter goes from 1 to 2 and the new row gets
        // id 2.
        productCounter++;
        // Each row starts empty and carries the full product list and the question position.
        ProductListModel newModel = new ProductListModel(position, productCounter, "", "", products, "");
        productModels.add(newModel);
        productAdapter.selectedProducts.put(productCounter, newModel);
        // The child adapter is notified at the index of the appended row.
        productAdapter.notifyItemChanged(productModels.size() - 1);
    }

    /**
     * Builds a rating question answered by radio buttons in the plain form layout, labelled from a
     * master table or from options. A check scrolls on, marks the question answered and records
     * the value both as a radio model and in ratingAnswers. validateRating reads ratingAnswers
     * because the question's type is rating.
     */
    private void bindRadioOptionsQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final List<DynamicFormDataOptions> options) {
        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());

            if (holder.formLayout.getParent() != null) {
                ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
            }
            holder.questionText.setText(dynamicFormDataFields.getQuestion());
            holder.formLayout.addView(holder.questionText);

            if (holder.formLayout.getParent() != null) {
                ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
            }
            // Unlike the other builders, this one treats a null master data name like an empty
            // one.
            if (dynamicFormDataFields.getMasterData() != null && !dynamicFormDataFields.getMasterData().equalsIgnoreCase("")) {

                String masterRowName = dynamicFormDataFields.getMasterData();
                masterRows = MasterFormDataBase.getMasterDataRows(context, masterRowName);

                // One slot per master row; duplicate names are not removed here.
                holder.radioButtons = new RadioButton[masterRows.size()];

                holder.radioGroup.setOrientation(RadioGroup.VERTICAL);
                // The master branch reuses the holder's existing RadioGroup, emptied first.
                holder.radioGroup.removeAllViews();

                for (int i = 0; i < masterRows.size(); i++) {
                    if (holder.checkBox.getParent() != null) {
                        ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
                    }

                    holder.radioButtons[i] = new RadioButton(context);
                    holder.radioButtons[i].setText(masterRows.get(i).getCOLUMN_NAME());
                    // The counter is shared, so ids stay unique among all radio buttons this
                    // adapter creates.
                    radioIdCounter++;
                    holder.radioButtons[i].setId(radioIdCounter);
                    holder.radioGroup.addView(holder.radioButtons[i]);

                    // For master rows, the recorded value is the row name itself.
                    radioOptionValues.put(String.valueOf(radioIdCounter), masterRows.get(i).getCOLUMN_NAME());
                }
                holder.formLayout.addView(holder.radioGroup);
            } else {
                try {
                    holder.radioButtons = new RadioButton[options.size()];
                    // The option branch builds a fresh RadioGroup.
                    holder.radioGroup = new RadioGroup(context);
                    holder.radioGroup.setOrientation(RadioGroup.VERTICAL);
                    holder.radioGroup.removeAllViews();
                    for (int i = 0; i < options.size(); i++) {

                        if (holder.checkBox.getParent() != null) {
                            ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
                        }
                        holder.questionText = new TextView(context);
                        holder.radioButtons[i] = new RadioButton(context);
                        holder.radioButtons[i].setText(options.get(i).getText());
                        radioIdCounter++;
                        holder.radioButtons[i].setId(radioIdCounter);

                        if (holder.questionText.getParent() != null) {
                            ((ViewGroup) holder.questionText.getParent()).removeView(holder.questionText);
                        }

                        holder.radioGroup.addView(holder.radioButtons[i]);

                        // Maps the id to the option value, not the shown text.
                        radioOptionValues.put(String.valueOf(radioIdCounter), options.get(i).getValue());
                    }
                    holder.formLayout.addView(holder.radioGroup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Set on every bind, outside the build guard, so each bind replaces the listener on the
        // holder's current group.
        holder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Scroll and answered state happen before the value lookup, and they happen even if
            // the lookup fails.
            goToNextPage(holder.getAdapterPosition());
            updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
            try {
                radioOptionValues.get(String.valueOf(checkedId));
                // Turns the checked id back into its value through radioOptionValues.
                String radioButtonValue = radioOptionValues.get(String.valueOf(checkedId));

                DynamicRadioButtonModel dynamicRadioButtonModel = new DynamicRadioButtonModel();
                dynamicRadioButtonModel.setId(checkedId);
                dynamicRadioButtonModel.setQuestionId(dynamicFormDataFields.getQuestionId());
                dynamicRadioButtonModel.setRadioButtonValue(radioButtonValue);
                dynamicRadioButtonModel.setSlNo(dynamicFormDataFields.getSlNo());
                holder.editText.setVisibility(View.GONE);
                if (holder.editText.getParent() != null) {
                    ((ViewGroup) holder.editText.getParent()).removeView(holder.editText);
                }
                holder.formLayout.addView(holder.editText);

                // Drops the earlier model for this question. Every check does this, so at most one
                // such model exists before the add below.
                for (int i = 0; i < radioModels.size(); i++) {
                    if (radioModels.get(i).getQuestionId().equalsIgnoreCase(dynamicFormDataFields.getQuestionId())) {
                        radioModels.remove(i);
                    }
                }
                if (!radioModels.contains(dynamicFormDataFields.getQuestionId())) {
                    radioModels.add(dynamicRadioButtonModel);
                }
                // Also stored as the rating answer, replacing any earlier one.
                ratingAnswers.put(dynamicFormDataFields.getQuestionId(), dynamicRadioButtonModel.getRadioButtonValue());

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens a picker for any image type, with the result coming back under request code 5001.
     */
    private void pickGalleryImage(int position) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The host gets the row position before launch; handleActivityResult needs it back as
        // selectedDynamicImage to find the question.
        callBack.setPendingIndex(position);
        ((Activity) context).startActivityForResult(intent, 5001);
    }

    /**
     * Builds a five-star bar with whole-star steps for star rating questions. Each change marks
     * the question answered or unanswered by whether the rating is zero, and stores the rating as
     * text such as "3.0" in ratingAnswers.
     */
    private void bindRatingQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final List<DynamicFormDataOptions> options) {
        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            holder.ratingBar = new RatingBar(context);
            holder.ratingBar.setStepSize(1.0f);
            holder.ratingBar.setNumStars(5);
            holder.ratingBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            // Below Android 6.0, the stars are tinted with the primary color through a color
            // filter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                holder.ratingBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
            holder.ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());
            if (holder.formLayout.getParent() != null)
                ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);

            if (holder.questionText.getParent() != null)
                ((ViewGroup) holder.questionText.getParent()).removeView(holder.questionText);

            holder.questionText.setText(dynamicFormDataFields.getQuestion());
            holder.formLayout.addView(holder.questionText);
            holder.formLayout.addView(holder.ratingBar);
        }

        // Set on every bind; the bar built on the first bind is the one that keeps receiving it.
        holder.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            float ratingVal = holder.ratingBar.getRating();
            int maxStars = holder.ratingBar.getNumStars();
            // A rating of 0 counts as unanswered. Example: clearing to 0 sends "Remove", while 2.0
            // sends "Add".
            if (holder.ratingBar.getRating() == 0) {
                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Remove");
            } else {
                updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");
            }

            // Removing before putting leaves a single entry per question.
            ratingAnswers.remove(dynamicFormDataFields.getQuestionId());
            ratingAnswers.put(dynamicFormDataFields.getQuestionId(), String.valueOf(holder.ratingBar.getRating()));
        });
    }

    /**
     * Builds a radio question in the scrollable layout, labelled from the distinct names of a
     * master table or from options. A check scrolls on, marks the question answered and keeps one
     * DynamicRadioButtonModel per question for validateRadio. Unlike rating radios, it writes
     * nothing into ratingAnswers.
     */
    private void bindRadioGroupQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final List<DynamicFormDataOptions> options) {
        if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
            holder.scrollView.setVisibility(View.VISIBLE);
            holder.nextScrollButton.setVisibility(View.VISIBLE);

            filledQuestionIds.add(dynamicFormDataFields.getQuestionId());

            holder.questionText.setText(dynamicFormDataFields.getQuestion());
            holder.scrollFormLayout.addView(holder.questionText);

            if (!dynamicFormDataFields.getMasterData().equalsIgnoreCase("")) {
                String masterRowName = dynamicFormDataFields.getMasterData();
                masterRows = MasterFormDataBase.getMasterDataRows(context, masterRowName);
                List<String> masterData = new ArrayList<>();
                // The master branch keeps the first occurrence of each name, in row order.
                for (int j = 0; j < masterRows.size(); j++) {
                    if (!masterData.contains(masterRows.get(j).getCOLUMN_NAME())) {
                        masterData.add(masterRows.get(j).getCOLUMN_NAME());
                    }
                }
                // Sized to the number of distinct names.
                holder.radioButtons = new RadioButton[masterData.size()];


                holder.radioGroup.setOrientation(RadioGroup.VERTICAL);
                holder.radioGroup.removeAllViews();

                for (int i = 0; i < masterData.size(); i++) {
                    if (holder.checkBox.getParent() != null) {
                        ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
                    }

                    holder.radioButtons[i] = new RadioButton(context);
                    holder.radioButtons[i].setText(masterData.get(i));
                    radioIdCounter++;
                    holder.radioButtons[i].setId(radioIdCounter);
                    holder.radioGroup.addView(holder.radioButtons[i]);
                    // Master names serve as both label and recorded value.
                    radioOptionValues.put(String.valueOf(radioIdCounter), masterData.get(i));
                }
                holder.scrollFormLayout.addView(holder.radioGroup);
            } else {
                try {
                    holder.radioButtons = new RadioButton[options.size()];
                    // The option branch makes a fresh RadioGroup, while the master branch reuses
                    // the holder's group.
                    holder.radioGroup = new RadioGroup(context);
                    holder.radioGroup.setOrientation(RadioGroup.VERTICAL);
                    holder.radioGroup.removeAllViews();

                    for (int i = 0; i < options.size(); i++) {

                        if (holder.checkBox.getParent() != null) {
                            ((ViewGroup) holder.formLayout.getParent()).removeView(holder.formLayout);
                        }
                        holder.radioButtons[i] = new RadioButton(context);
                        holder.radioButtons[i].setText(options.get(i).getText());
                        radioIdCounter++;
                        holder.radioButtons[i].setId(radioIdCounter);
                        holder.radioGroup.addView(holder.radioButtons[i]);

                        // Records the option value for this id, not the text shown.
                        radioOptionValues.put(String.valueOf(radioIdCounter), options.get(i).getValue());
                    }
                    holder.scrollFormLayout.addView(holder.radioGroup);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set on every bind, outside the build guard.
        holder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            goToNextPage(holder.getAdapterPosition());
            updateQuestionState(dynamicFormDataFields.getQuestionId(), "Add");

            try {
                radioOptionValues.get(String.valueOf(checkedId));
                String radioButtonValue = radioOptionValues.get(String.valueOf(checkedId));

                DynamicRadioButtonModel dynamicRadioButtonModel = new DynamicRadioButtonModel();
                dynamicRadioButtonModel.setId(checkedId);
                dynamicRadioButtonModel.setQuestionId(dynamicFormDataFields.getQuestionId());
                dynamicRadioButtonModel.setRadioButtonValue(radioButtonValue);
                dynamicRadioButtonModel.setSlNo(dynamicFormDataFields.getSlNo());
                holder.editText.setVisibility(View.GONE);
                if (holder.editText.getParent() != null) {
                    ((ViewGroup) holder.editText.getParent()).removeView(holder.editText);
                }
                holder.formLayout.addView(holder.editText);
                // Removes the earlier model for this question, so the model added below is the
                // only one.
                for (int i = 0; i < radioModels.size(); i++) {
                    if (radioModels.get(i).getQuestionId().equalsIgnoreCase(dynamicFormDataFields.getQuestionId())) {
                        radioModels.remove(i);
                    }
                }
                if (!radioModels.contains(dynamicFormDataFields.getQuestionId())) {
                    radioModels.add(dynamicRadioButtonModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Adds the submit button for the submit question, labelled with the question's value. A click
     * rebuilds surveyData by validating every question in order and stops at the first failure
     * once its message is shown. On success the entries are wrapped with survey and group ids,
     * capture time and location, then handed to the host; offline without auto-submit, only a
     * notice is shown.
     */
    private void bindSubmitButton(final RecyclerView.ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields) {
        try {
            ((ViewHolder) holder).nextScrollButton.setVisibility(View.GONE);
            if (((ViewHolder) holder).submitButton.getParent() != null)
                ((ViewGroup) ((ViewHolder) holder).submitButton.getParent()).removeView(((ViewHolder) holder).submitButton);

            ((ViewHolder) holder).submitButton.setText(dynamicFormDataFields.getValue());
            ((ViewHolder) holder).submitButton.setTextColor(Color.WHITE);
            ((ViewHolder) holder).submitButton.setBackground(context.getResources().getDrawable(R.drawable.btn_selector));
            ((ViewHolder) holder).formLayout.addView(((ViewHolder) holder).submitButton);

            ((ViewHolder) holder).submitButton.setOnClickListener(v -> {

                // Fresh objects on every click, so a failed earlier attempt leaves no entries
                // behind.
                surveyJson = new JSONObject();
                surveyData = new JSONArray();
                // Visits every question in list order. Each passing validator appends one entry,
                // so the entry order follows the question order.
                for (int i = 0; i < questions.size(); i++) {
                    // Getting submission messages

                    if (questions.get(i).getMsgOnlineSubmission() != null)
                        onlineSubmitMessage = questions.get(i).getMsgOnlineSubmission();

                    // As with the online message, a later question's message overrides an earlier
                    // one.
                    if (questions.get(i).getMsgOfflineSubmission() != null)
                        offlineSubmitMessage = questions.get(i).getMsgOfflineSubmission();

                    // The string switch is exact and case-sensitive, unlike the equalsIgnoreCase
                    // checks used elsewhere. Types not listed here, such as submit, add nothing.
                    switch (questions.get(i).getType()) {
                        case "checkbox":
                            // A validator returns 0 after showing its own message, and returning
                            // here ends the click with nothing submitted.
                            if (validateCheckbox(i) == 0)
                                return;
                            break;
                        case "radio":
                            if (validateRadio(i) == 0)
                                return;
                            break;
                        case "dropdown":
                            if (validateDropdown(i) == 0)
                                return;
                            break;
                        case "typeSuggest":
                            if (validateTypeSuggest(i) == 0)
                                return;
                            break;
                        case "rating":
                            if (validateRating(i) == 0)
                                return;
                            break;
                        case "textbox":
                        case "textArea":
                            if (validateTextbox(i) == 0)
                                return;
                            break;
                        case "address":
                            if (validateAddress(i) == 0)
                                return;
                            break;
                        case "imageUpload":
                            if (validateImageUpload(i) == 0)
                                return;
                            break;
                        case "contactus":
                            // These three types also clear surveyData on failure; either way, the
                            // next click starts from fresh objects.
                            if (validatePhoneNumber(i) == 0) {
                                surveyData = new JSONArray(new ArrayList<>());
                                return;
                            }
                            break;
                        case "products":
                            if (validateProducts(i) == 0) {
                                surveyData = new JSONArray(new ArrayList<>());
                                return;
                            }
                            break;
                        case "customers":
                            if (validateCustomers(i) == 0) {
                                surveyData = new JSONArray(new ArrayList<>());
                                return;
                            }

                            break;
                    }
                }

                try {
                    JSONObject loc = new JSONObject();

                    surveyJson.put("surveyId", surveyId);
                    surveyJson.put("sessionId", sessionId);
                    // Customer-detail surveys report the customer group instead of the adapter's
                    // group.
                    if (surveyType.equalsIgnoreCase("CustomerDetail")) {
                        surveyJson.put("groupId", customerGroupId);
                        surveyJson.put("groupName", customerGroupName);
                    } else {
                        surveyJson.put("groupId", groupId);
                        surveyJson.put("groupName", groupName);
                    }

                    // Creating final survey data json object.
                    JSONArray allSurveyData = new JSONArray();

                    // The entries collected by the validators become the surveyData array.
                    surveyJson.put("surveyData", surveyData);
                    surveyJson.put("capturedOn", DateUtil.getDateAndTime());

                    // With auto-submit on, the real location is sent only when a network is
                    // available and location is enabled; every other combination sends empty
                    // strings and zero coordinates. Without auto-submit, locationEnabled alone
                    // decides.
                    if (autoSubmit != null && autoSubmit.equalsIgnoreCase("true")) {
                        if (ConnectionUtil.isNetworkAvailable(context)) {
                            if (locationEnabled) {
                                loc.put("address", sessionManager.getCompleteAddress());
                                loc.put("locality", sessionManager.getLocality());
                                loc.put("city", sessionManager.getCity());
                                loc.put("state", sessionManager.getState());
                                loc.put("country", sessionManager.getCountry());
                                loc.put("pinCode", sessionManager.getPinCode());

                                JSONArray coordinatesArray = new JSONArray();
                                // The last known position is "latitude,longitude" text, and the
                                // array stores longitude first. Example: "12.5,77.25" becomes
                                // [77.25, 12.5].
                                if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) {
                                    String[] locationData = Location.lastLatLng.split(",");
                                    double latitude = Double.parseDouble(locationData[0]);
                                    double longitude = Double.parseDouble(locationData[1]);
                                    coordinatesArray.put(longitude);
                                    coordinatesArray.put(latitude);
                                    loc.put("coordinates", coordinatesArray);
                                } else {
                                    // No known position gives coordinates [0.0, 0.0].
                                    coordinatesArray.put(0.000000);
                                    coordinatesArray.put(0.000000);
                                    loc.put("coordinates", coordinatesArray);

                                }
                            } else {
                                loc.put("address", "");
                                loc.put("locality", "");
                                loc.put("city", "");
                                loc.put("state", "");
                                loc.put("country", "");
                                loc.put("pinCode", "");

                                JSONArray coordinatesArray = new JSONArray();
                                coordinatesArray.put(0.000000);
                                coordinatesArray.put(0.000000);
                                loc.put("coordinates", coordinatesArray);
                            }
                        } else {
                            loc.put("address", "");
                            loc.put("locality", "");
                            loc.put("city", "");
                            loc.put("state", "");
                            loc.put("country", "");
                            loc.put("pinCode", "");

                            JSONArray coordinatesArray = new JSONArray();
                            coordinatesArray.put(0.000000);
                            coordinatesArray.put(0.000000);
                            loc.put("coordinates", coordinatesArray);
                        }

                    } else if (locationEnabled) {
                        loc.put("address", sessionManager.getCompleteAddress());
                        loc.put("locality", sessionManager.getLocality());
                        loc.put("city", sessionManager.getCity());
                        loc.put("state", sessionManager.getState());
                        loc.put("country", sessionManager.getCountry());
                        loc.put("pinCode", sessionManager.getPinCode());

                        JSONArray coordinatesArray = new JSONArray();
                        if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) {
                            String[] locationData = Location.lastLatLng.split(",");
                            double latitude = Double.parseDouble(locationData[0]);
                            double longitude = Double.parseDouble(locationData[1]);
                            coordinatesArray.put(longitude);
                            coordinatesArray.put(latitude);
                            loc.put("coordinates", coordinatesArray);
                        } else {
                            coordinatesArray.put(0.000000);
                            coordinatesArray.put(0.000000);
                            loc.put("coordinates", coordinatesArray);

                        }
                    } else {
                        loc.put("address", "");
                        loc.put("locality", "");
                        loc.put("city", "");
                        loc.put("state", "");
                        loc.put("country", "");
                        loc.put("pinCode", "");

                        JSONArray coordinatesArray = new JSONArray();
                        coordinatesArray.put(0.000000);
                        coordinatesArray.put(0.000000);
                        loc.put("coordinates", coordinatesArray);
                    }

                    surveyJson.put("location", loc);

                    String surveyJsonFormat = surveyJson.toString();
                    // The payload always holds exactly one survey object in allSurveyData.
                    allSurveyData.put(surveyJson);

                    JSONObject param = new JSONObject();
                    param.put("surveyId", surveyId);
                    param.put("allSurveyData", allSurveyData);

                    // Online: the button is hidden and the payload goes out with the online
                    // message.
                    if (ConnectionUtil.isNetworkAvailable(context)) {
                        // Submit Survey Here
                        ((ViewHolder) holder).submitButton.setVisibility(View.GONE);
                        callBack.submitSurvey(param.toString(), onlineSubmitMessage, imageModels);
                    } else {
                        // Offline with auto-submit: the payload is still handed to the host, with
                        // the offline message.
                        if ("true".equals(autoSubmit)) {
                            ((ViewHolder) holder).submitButton.setVisibility(View.GONE);
                            callBack.submitSurvey(param.toString(), offlineSubmitMessage, imageModels);
                        } else {
                            // Offline without auto-submit: only a dialog is shown, the button
                            // stays visible and nothing is submitted.
                            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                                    .setMessage(context.getString(R.string.survey_offline))
                                    .setNegativeButton(context.getResources().getString(R.string.Ok), (dialogInterface, i) -> {
                                        dialogInterface.dismiss();
                                    }).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an image question: label, a 300 by 300 pixel preview, and the holder's submit button
     * reused as the upload trigger. Its image model is registered so camera or gallery results can
     * find the preview. A click chooses camera, gallery or a chooser dialog from the question's
     * input type.
     */
    private void bindImageUploadQuestion(final ViewHolder
                                                 holder, final DynamicFormDataFields dynamicFormDataFields) {
        try {
            if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
                filledQuestionIds.add(dynamicFormDataFields.getQuestionId());
                holder.questionText.setText(dynamicFormDataFields.getQuestion());
                // An empty placeholder picks the label by input type: live, gallery, or any other
                // value. A non-empty placeholder is used as the label as it is.
                if (dynamicFormDataFields.getPlaceHolder().equalsIgnoreCase("")) {
                    if (dynamicFormDataFields.getInputType().equalsIgnoreCase("live")) {
                        holder.submitButton.setText(context.getResources().getString(R.string.txt_take_photo));
                    } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("gallery")) {
                        holder.submitButton.setText(context.getResources().getString(R.string.txt_upload_gallery));
                    } else {
                        holder.submitButton.setText(context.getResources().getString(R.string.txt_upload_or_take_photo));
                    }
                } else {
                    holder.submitButton.setText(dynamicFormDataFields.getPlaceHolder());
                }
                holder.formLayout.addView(holder.questionText);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 300);
                holder.imageView.setLayoutParams(params);
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_image));
                holder.formLayout.addView(holder.imageView);

                // No session id is set on the model here.
                DynamicImageViewModelClass dynamicImageViewModelClass = new DynamicImageViewModelClass();

                dynamicImageViewModelClass.setImageView(holder.imageView);
                dynamicImageViewModelClass.setQuestionId(dynamicFormDataFields.getQuestionId());
                imageModels.add(dynamicImageViewModelClass);

                holder.formLayout.addView(holder.submitButton);

                holder.submitButton.setOnClickListener(v -> {
                    String questionId = dynamicFormDataFields.getQuestionId();

                    if (dynamicFormDataFields.getInputType().equalsIgnoreCase("live")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6.0 and later, the camera opens only when the manager
                            // reports the permission as granted.
                            if (permissionsManager.getPermission(cameraPermissions, (Activity) context)) {
                                openCamera(holder.getAdapterPosition());
                            }
                        } else {
                            openCamera(holder.getAdapterPosition());
                        }
                    } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("gallery")) {
                        pickGalleryImage(holder.getAdapterPosition());
                    } else {
                        // Any input type other than live or gallery shows the camera-or-gallery
                        // chooser.
                        showImageSourceDialog(dynamicFormDataFields.getInputType(), holder.getAdapterPosition());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the product list to the shared child adapter, loads the rows and scrolls to the
     * last one. Setting productListReload to false stops later binds from resetting the rows until
     * updateSurveyData runs again.
     */
    private void setupProductList(ProductVH productVH, List<ProductListModel> models, Boolean allowMultiple) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        productVH.productRecyclerView.setLayoutManager(layoutManager);
        productVH.productRecyclerView.setAdapter(productAdapter);
        productAdapter.updateData(models, context, allowMultiple);
        productListReload = false;
        // With one row the target is index 0; callers always add a row before calling.
        productVH.productRecyclerView.smoothScrollToPosition(models.size() - 1);
    }

    /**
     * Disables the button and swaps in the faded background.
     */
    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setBackground(context.getResources().getDrawable(R.drawable.otp_button_bg_faded));
    }

    /**
     * Shows a chooser with Camera at index 0 and Gallery at index 1. Live, gallery and both input
     * types all give the same two choices; any other value gives an empty list, leaving only
     * Cancel usable.
     */
    private void showImageSourceDialog(String inputType, final int adapterPosition) {
        CameraOptions[] options = {};
        boolean upLoadImage = inputType.equalsIgnoreCase("live");
        if (upLoadImage) {
            options = new CameraOptions[]{new CameraOptions(" Camera ", R.mipmap.ic_camera), new CameraOptions(" Gallery ", R.mipmap.ic_gallery)};
        } else if (inputType.equalsIgnoreCase("gallery")) {
            options = new CameraOptions[]{new CameraOptions(" Camera ", R.mipmap.ic_camera), new CameraOptions(" Gallery ", R.mipmap.ic_gallery)};
        } else if (inputType.equalsIgnoreCase("both")) {
            options = new CameraOptions[]{new CameraOptions(" Camera ", R.mipmap.ic_camera), new CameraOptions(" Gallery ", R.mipmap.ic_gallery)};
        }
        final CameraOptions[] finalData = options;
        // Each row's text view gets its option's icon at the start.
        final ArrayAdapter<CameraOptions> optionAdapter = new ArrayAdapter<CameraOptions>(context, android.R.layout.select_dialog_item, android.R.id.text1, finalData) {
            @NotNull
            @Override
            public View getView(final int position, View convertView, @NotNull ViewGroup parent) {
                View dView = super.getView(position, convertView, parent);
                TextView textView = dView.findViewById(android.R.id.text1);
                textView.setTextSize(18);

                /*put the images on the text view*/
                textView.setCompoundDrawablesWithIntrinsicBounds(finalData[position].icon, 0, 0, 0);

                textView.setCompoundDrawablePadding(0);
                return dView;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(context.getResources().getString(R.string.txt_select));
        // Index 0 opens the camera behind the same permission gate as the upload button; any other
        // index opens the gallery.
        builder.setAdapter(optionAdapter, (dialogInterface, position) -> {

            if (position == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionsManager.getPermission(cameraPermissions, (Activity) context)) {
                        openCamera(adapterPosition);
                    }
                } else {
                    openCamera(adapterPosition);
                }
            } else {
                pickGalleryImage(adapterPosition);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.Cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Creates an output file, turns it into a content Uri through FileProvider and starts the
     * camera with request code 5000. The camera does not start when no app handles the capture
     * intent or the file cannot be created.
     */
    private void openCamera(int adapterPosition) {
        try {
            // On Android 7.0 and later, calls StrictMode's hidden disableDeathOnFileUriExposure by
            // reflection, which stops the platform from throwing when a file Uri leaves the app.
            // If reflection fails, the catch below ends the method without a launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Goes on only when some activity can take the capture intent.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go

                cameraImageFile = null;
                try {
                    cameraImageFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (cameraImageFile != null) {
                    // The authority must match a FileProvider declared in the app manifest, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(context, "com.beltara.provider", cameraImageFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The row position goes to the host before launch, so the result can be
                    // matched to the question.
                    callBack.setPendingIndex(adapterPosition);
                    ((Activity) context).startActivityForResult(takePictureIntent, 5000);
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a text or text-area question as an EditText inside a TextInputLayout, registered in
     * editTextModels for validateTextbox. The input type decides the keyboard and behaviour, and
     * date and time fields are filled only by pickers. A text watcher clears any error and reports
     * the question answered whenever the field is non-empty.
     */
    private void bindEditTextQuestion(final ViewHolder holder, final DynamicFormDataFields dynamicFormDataFields, final int adapterPosition) {
        try {
            if (!filledQuestionIds.contains(dynamicFormDataFields.getQuestionId())) {
                filledQuestionIds.add(dynamicFormDataFields.getQuestionId());

                // Creating View for A Textbox
                holder.editText = new EditText(context);
                holder.inputLayout = new TextInputLayout(context);
                // The layout wraps the field, so validation errors show under it.
                holder.inputLayout.addView(holder.editText);
                holder.editText.setHint(dynamicFormDataFields.getPlaceHolder());
                // Tagged with the question id for lookups by tag.
                holder.editText.setTag(dynamicFormDataFields.getQuestionId());

                // Creating Models and Setting Values to Models
                DynamicEditTextModel dynamicEditTextModel = new DynamicEditTextModel();
                dynamicEditTextModel.setEditText(holder.editText);
                dynamicEditTextModel.setQuestionId(dynamicFormDataFields.getQuestionId());
                dynamicEditTextModel.setTextInputLayout(holder.inputLayout);
                editTextModels.add(dynamicEditTextModel);

                // Hiding Keyboard [Configuration]
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Deciding If it needs single or Multiple Line.
                if (dynamicFormDataFields.getType().equalsIgnoreCase("textArea")) {
                    // Text areas take up to three lines and skip the input-type handling below.
                    holder.editText.setMaxLines(3);
                } else {
                    if (dynamicFormDataFields.getInputType().equalsIgnoreCase("number")) {
                        holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // In number fields, the keyboard's Next action hides the keyboard and
                        // scrolls to the next question; returning false still lets the default
                        // action run.
                        holder.editText.setOnEditorActionListener((v, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(Objects.requireNonNull(((Activity) context).getCurrentFocus()).getWindowToken(), 0);
                                goToNextPage(adapterPosition);
                            }
                            return false;
                        });
                    } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("email")) {
                        holder.editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("text")) {
                        holder.editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("date") ||
                            dynamicFormDataFields.getInputType().equalsIgnoreCase("time")) {

                        // Not focusable, so a tap opens no keyboard, but clicks still reach the
                        // listener below.
                        holder.editText.setFocusable(false);
                        holder.editText.setEnabled(true);
                        holder.editText.setOnClickListener(v -> {
                            if (dynamicFormDataFields.getInputType().equalsIgnoreCase("date")) {
                                // A missing date range becomes 0, which DateChooser treats as no
                                // limit.
                                int dateRange = 0;
                                if (dynamicFormDataFields.getDateRange() != null) {
                                    dateRange = dynamicFormDataFields.getDateRange();
                                }
                                DateChooser newFragment = new DateChooser(dateRange);
                                // The field is handed over directly, so the chooser can write the
                                // picked date into it.
                                newFragment.dateField = holder.editText;
                                newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);

                            } else if (dynamicFormDataFields.getInputType().equalsIgnoreCase("time")) {
                                // Get Current Time
                                final Calendar c = Calendar.getInstance();
                                // The picker starts at the current time in 24-hour mode, and the
                                // result is written in 12-hour form.
                                int mHour = c.get(Calendar.HOUR_OF_DAY);
                                int mMinute = c.get(Calendar.MINUTE);


                                TimePickerDialog mTimePicker = new TimePickerDialog(context, R.style.AlertDialogTheme, (timePicker, selectedHour, selectedMinute) -> {
                                    String reportTime = "";
                                    // Examples: 13:05 gives "1:05 PM", 12:30 gives "12:30 PM",
                                    // 0:07 gives "12:07 AM", 9:45 gives "9:45 AM".
                                    if (selectedHour >= 12) {
                                        if (selectedHour >= 13 && selectedHour < 24) {
                                            reportTime = " PM"; // Convert time to 12 hour and add PM
                                            selectedHour = selectedHour - 12;
                                        } else {
                                            reportTime = " PM";

                                            selectedHour = 12;
                                        }
                                    } else if (selectedHour == 0) {
                                        selectedHour = 12; // If the time is between 12 AM to 1 AM, it is 00:00-01:00 and we display it as 12 AM to 1 AM.
                                        reportTime = " AM";
                                    } else { // Adding AM for the hours between 1 to 11
                                        reportTime = " AM";
                                    }

                                    String min = "";
                                    // Minutes below 10 get a leading zero, hours never do: 7:05
                                    // stays "7:05 AM".
                                    if (selectedMinute < 10)
                                        min = "0";

                                    String selectedTime = selectedHour + ":" + min + selectedMinute + reportTime;
                                    holder.editText.setText(selectedTime);
                                }, mHour, mMinute, true);

                                mTimePicker.show();
                            }
                        });
                    }
                    // Every textbox other than a text area is limited to one line.
                    holder.editText.setMaxLines(1);
                }
                holder.questionText.setText(dynamicFormDataFields.getQuestion());
                // Kept in the order the fields are built.
                editTexts.add(holder.editText);

                holder.formLayout.addView(holder.questionText);
                holder.formLayout.addView(holder.inputLayout);

                holder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String enteredText = s.toString();
                        // Any edit removes the error left by an earlier failed validation.
                        holder.inputLayout.setError(null);
                        holder.inputLayout.setErrorEnabled(false);
                        // Uses the holder's current position to find the question; positions
                        // beyond the list are ignored.
                        if (holder.getAdapterPosition() < questions.size()) {

                            // Example: typing "a" sends "Add", and deleting back to empty sends
                            // "Remove".
                            if (enteredText.length() > 0)
                                updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Add");
                            else
                                updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Remove");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // firstFocus is shared by all rows, so only the first focus event in the whole
                // form leaves hintText showing.
                holder.editText.setOnFocusChangeListener((v, hasFocus) -> {
                    holder.editText.setCursorVisible(true);
                    if (!firstFocus) {
                        holder.hintText.setVisibility(View.GONE);
                    }
                    firstFocus = false;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the button, enables it and gives it the accent color.
     */
    private void disableRetryButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * The single path for answer state: every listener and result handler reports "Add" or
     * "Remove" for a question id here, and the host's toggleSelection receives it.
     */
    final void updateQuestionState(String qId, String state) {
        callBack.toggleSelection(qId, state);
    }

    /**
     * Holder for customer questions, inflated from its own layout; the compact view style makes
     * the row wrap its content and hides Next.
     */
    public class CustomerVH extends RecyclerView.ViewHolder{

        TextView questionText;
        Button nextButton;
        RelativeLayout mainLayout;
        AppCompatAutoCompleteTextView autoCompleteView;

        CustomerVH(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.customerQuestion);
            nextButton = itemView.findViewById(R.id.customerNext);
            mainLayout = itemView.findViewById(R.id.customerMain);
            autoCompleteView = itemView .findViewById(R.id.customerAutoComplete);

            // The style is read once, when the holder is created.
            if(viewStyle.equalsIgnoreCase("SinglePageCompactView")){
                mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for product questions: question text, Next, an add-row control, a heading and a
     * nested list driven by the shared product adapter.
     */
    public class ProductVH extends RecyclerView.ViewHolder{

        TextView questionText;
        Button nextButton;
        RelativeLayout mainLayout;
        RecyclerView productRecyclerView;
        TextView addViewButton;
        LinearLayout headingLayout;

        ProductVH(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.prodQuestion);
            nextButton = itemView.findViewById(R.id.prodNext);
            mainLayout = itemView.findViewById(R.id.productMain);
            productRecyclerView = itemView.findViewById(R.id.prodRecyclerView);
            addViewButton = itemView.findViewById(R.id.addView);
            headingLayout = itemView.findViewById(R.id.headingLayout);

            if(viewStyle.equalsIgnoreCase("SinglePageCompactView")){
                mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for phone questions with an optional one-time code: country flag and code, the number
     * field, send and verify buttons, and six single-digit boxes. Each box gets a text watcher
     * that moves focus forward and a key listener that moves it back on delete.
     */
    public class SurveyOtpVH extends RecyclerView.ViewHolder {

        ImageView flagImage;
        TextView countryCodeText;
        Button getOtpButton, verifyButton;
        TextInputLayout phoneInputLayout;
        private ArrayAdapter phoneAdapter;
        AppCompatAutoCompleteTextView phoneEditText;
        /**
         * Kept so a rebind can remove the previous watcher before adding a new one.
         */
        TextWatcher phoneWatcher;
        EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
        LinearLayout otpContainer;
        TextView otpQuestionText;

        Button otpNextButton;

        RelativeLayout otpMainLayout;

        SurveyOtpVH(@NonNull View itemView) {
            super(itemView);

            flagImage = itemView.findViewById(R.id.img_survey_otp_flag);
            countryCodeText = itemView.findViewById(R.id.txt_country_code);
            getOtpButton = itemView.findViewById(R.id.btn_survey_get_otp);
            verifyButton = itemView.findViewById(R.id.btn_survey_verify);
            phoneInputLayout = itemView.findViewById(R.id.tip_survey_phone_number);
            phoneEditText = itemView.findViewById(R.id.edt_survey_phone_number);

            otpContainer = itemView.findViewById(R.id.otp_container);

            otpDigit1 = itemView.findViewById(R.id.edt_survey_otp1);
            otpDigit2 = itemView.findViewById(R.id.edt_survey_otp2);
            otpDigit3 = itemView.findViewById(R.id.edt_survey_otp3);
            otpDigit4 = itemView.findViewById(R.id.edt_survey_otp4);
            otpDigit5 = itemView.findViewById(R.id.edt_survey_otp5);
            otpDigit6 = itemView.findViewById(R.id.edt_survey_otp6);

            otpQuestionText = itemView.findViewById(R.id.txt_survey_question_otp);
            otpNextButton = itemView.findViewById(R.id.btn_nxt_otp);

            otpMainLayout = itemView.findViewById(R.id.otp_main);

            // Compact style sizes the row to its content; Next stays as the bind sets it.
            if(viewStyle.equalsIgnoreCase("SinglePageCompactView")){
                otpMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            otpDigit1.addTextChangedListener(new MyCustomTextWatcher(otpDigit1, this));
            otpDigit2.addTextChangedListener(new MyCustomTextWatcher(otpDigit2, this));
            otpDigit3.addTextChangedListener(new MyCustomTextWatcher(otpDigit3, this));
            otpDigit4.addTextChangedListener(new MyCustomTextWatcher(otpDigit4, this));
            otpDigit5.addTextChangedListener(new MyCustomTextWatcher(otpDigit5, this));
            otpDigit6.addTextChangedListener(new MyCustomTextWatcher(otpDigit6, this));

            otpDigit1.setOnKeyListener(new MyCustomKeyListener(otpDigit1, this));
            otpDigit2.setOnKeyListener(new MyCustomKeyListener(otpDigit2, this));
            otpDigit3.setOnKeyListener(new MyCustomKeyListener(otpDigit3, this));
            otpDigit4.setOnKeyListener(new MyCustomKeyListener(otpDigit4, this));
            otpDigit5.setOnKeyListener(new MyCustomKeyListener(otpDigit5, this));
            otpDigit6.setOnKeyListener(new MyCustomKeyListener(otpDigit6, this));
        }
    }

    /**
     * Sends the code only when each of the six boxes holds exactly one character, joined in order;
     * otherwise nothing happens. Example: boxes 4, 8, 1, 5, 0, 9 give "481509".
     */
    private void verifyOtp(SurveyOtpVH surveyOtpVH) {
        if (surveyOtpVH.otpDigit1.getText().toString().length() == 1 &&
                surveyOtpVH.otpDigit2.getText().toString().length() == 1 &&
                surveyOtpVH.otpDigit3.getText().toString().length() == 1 &&
                surveyOtpVH.otpDigit4.getText().toString().length() == 1 &&
                surveyOtpVH.otpDigit5.getText().toString().length() == 1 &&
                surveyOtpVH.otpDigit6.getText().toString().length() == 1) {
            String otpString = surveyOtpVH.otpDigit1.getText().toString() +
                    surveyOtpVH.otpDigit2.getText().toString() +
                    surveyOtpVH.otpDigit3.getText().toString() +
                    surveyOtpVH.otpDigit4.getText().toString() +
                    surveyOtpVH.otpDigit5.getText().toString() +
                    surveyOtpVH.otpDigit6.getText().toString();


            callBack.verifyOtp(surveyOtpVH.getAdapterPosition(), surveyOtpVH.phoneEditText.getText().toString(), otpString, surveyOtpVH.countryCodeText.getText().toString());
        }
    }

    /**
     * Checks an address question and appends its entry with the picked coordinates. It returns 0
     * only when a required address is empty; any exception is printed and still counts as passed.
     */
    private int validateAddress(int position) {
        try {
            TextView textView = null;

            // Takes the first model whose question id matches; setting i past the end stops the
            // loop.
            for (int i = 0; i < editTextModels.size(); i++) {
                if (editTextModels.get(i).getQuestionId().equalsIgnoreCase(
                        questions.get(position).getQuestionId())) {
                    textView = editTextModels.get(i).getAddress();
                    i = editTextModels.size();
                }
            }

            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
            for (int i = 0; i < validations.size(); i++) {
                // Blank validation types are skipped, and only "required" has a rule.
                if (!validations.get(i).getValidationType().equalsIgnoreCase("")) {

                    switch (validations.get(i).getValidationType()) {
                        case "required":

                            // Empty address text fails, with the error shown both on the view and
                            // through the host.
                            if (textView.getText().length() == 0) {
                                textView.setError(validations.get(i).getErrMessage());
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            } else {

                                textView.setError(null);
                            }

                            break;
                    }
                }
            }
            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                json.put("answers", textView.getText().toString());
                json.put("type", "plain");


                // Coordinates come from the question's longitude and latitude strings, which
                // handleActivityResult sets on request 5002, and go longitude first. If parsing
                // fails, the inner catch prints it and no entry is added.
                jsonArray.put(Double.parseDouble(questions.get(position).getLongitude()));
                jsonArray.put(Double.parseDouble(questions.get(position).getLatitude()));
                json.put("coordinates", jsonArray);

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Checks a type-suggest answer taken from textAnswers and appends it as a reference entry.
     * Unlike the address and text checks, a validation is skipped here when its error message is
     * blank.
     */
    private int validateTypeSuggest(int position) {
        try {
            String typeSuggestText = textAnswers.get(questions.get(position).getQuestionId());
            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();

            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {
                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            // Missing or empty text fails a required check.
                            if (typeSuggestText == null || typeSuggestText.length() == 0) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }

            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                // org.json drops a key whose value is put as null, so an unanswered optional
                // question gets no answers field.
                json.put("answers", typeSuggestText);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Accepts 6 to 16 characters inclusive. Example: 5 characters fail and 6 pass.
     */
    private boolean isValidPhoneNumberLength(final String phoneNumber) {
        return !phoneNumber.isEmpty() && phoneNumber.length() >= 6 && phoneNumber.length() <= 16;
    }

    /**
     * Compresses the bitmap as JPEG into memory at the given quality; a null bitmap gives an empty
     * array.
     */
    private byte[] compressBitmap(Bitmap photo, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (photo != null) {
            photo.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream.toByteArray();
    }

    /**
     * Checks a checkbox question and appends its checked values as an array. A required check
     * fails when there is no list or the list is empty.
     */
    private int validateCheckbox(int position) {
        try {
            int size = editTextModels.size();
            List<String> chekboxAns = checkboxAnswers.get(questions.get(position).getQuestionId());
            List<String> checkBoxAns = checkboxAnswers.get(questions.get(position).getQuestionId());

            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {

                    switch (validations.get(i).getValidationType()) {
                        case "required":

                            if (checkBoxAns == null || checkBoxAns.size() == 0) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }

            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());

                // No list at all becomes [""], while a list emptied by unchecking gives [].
                if (checkBoxAns == null) {
                    jsonArray.put("");
                } else {
                    // For Loop Used Because There Is Issue With JsonArray.put Method.
                    for (int i = 0; i < checkBoxAns.size(); i++)
                        jsonArray.put(checkBoxAns.get(i));
                }

                json.put("answers", jsonArray);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Checks a phone question and appends the number with its country prefix; with no phone models
     * it returns 1 and adds no entry. The length and verification checks run inside the loop over
     * validations, once per entry, so a question with no validations is added without any check.
     */
    private int validatePhoneNumber(int position) {
        try {
            if (phoneNumberModels.size() > 0) {
                AutoCompleteTextView editText = null; // Edit Text
                TextInputLayout textInputLayout = null; // Text Input Layout

                for (int i = 0; i < phoneNumberModels.size(); i++) {
                    if (phoneNumberModels.get(i).getQuestionId().equalsIgnoreCase(
                            questions.get(position).getQuestionId())) {
                        editText = phoneNumberModels.get(i).getAutoCompleteTextView();
                        textInputLayout = phoneNumberModels.get(i).getTextInputLayout();
                        i = phoneNumberModels.size();
                    }
                }
                // Reads the field found above; the loop ended as soon as the match was found.
                String phoneNumber = editText.getText().toString();

                List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
                for (int i = 0; i < validations.size(); i++) {
                    if (!validations.get(i).getValidationType().equalsIgnoreCase("")) {
                        switch (validations.get(i).getValidationType()) {
                            // Required: an empty number fails.
                            case "required":

                                if (phoneNumber.length() == 0) {
                                    textInputLayout.setError(validations.get(i).getErrMessage());
                                    callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                    return 0;
                                } else {
                                    textInputLayout.setError(null);
                                }
                                break;
                        }
                    }

                    // With code verification on, the number must be 7 to 15 characters and the
                    // question must be final-validated. The bind sets that flag after a valid
                    // code, and the send click clears it.
                    if (questions.get(position).isStrOtpValidation()) {
                        if (phoneNumber.length() < 7 || phoneNumber.length() > 15) {
                            textInputLayout.setError(context.getResources().getString(R.string.txt_valid_number));
                            callBack.showMessageAt(position, validations.get(i).getErrMessage());
                            return 0;
                        } else {
                            textInputLayout.setError(null);
                        }
                        if (!questions.get(position).isFinalValidate()) {
                            textInputLayout.setError(context.getResources().getString(R.string.txt_verify_number));
                            callBack.showMessageAt(position, validations.get(i).getErrMessage());
                            return 0;
                        } else {
                            textInputLayout.setError(null);
                        }
                    } else {
                        textInputLayout.setError(null);
                    }


                    // Applies to every phone question with at least one validation entry. Example:
                    // 6 characters fail and 7 pass.
                    if (phoneNumber.length() < 7 || phoneNumber.length() > 15) {
                        textInputLayout.setError(context.getResources().getString(R.string.txt_valid_number));
                        callBack.showMessageAt(position, validations.get(i).getErrMessage());
                        return 0;
                    } else {
                        textInputLayout.setError(null);
                    }

                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("questionId", questions.get(position).getQuestionId());
                    json.put("question", questions.get(position).getQuestion());
                    // Example: prefix "+1" and number "5550100" give "+15550100"; the prefix is
                    // whatever the last phone bind set.
                    json.put("answers", (countryCodePrefix + phoneNumber));
                    json.put("type", "plain");

                    String jsonString = json.toString();
                    surveyData.put(json);
                    String surveyData1 = surveyData.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Checks a customer question. Its text comes from textAnswers, which the customer watcher
     * updates on every keystroke, so any typed text counts, not only a suggested name.
     */
    private int validateCustomers (int position) {

        try {
            String customerText = textAnswers.get(questions.get(position).getQuestionId());
            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();

            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {
                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            // A blank error message skips the rule, as in the other option checks.
                            if (customerText == null || customerText.length() == 0) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }

            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                json.put("answers", customerText);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;

    }

    /**
     * Checks a dropdown question using the shown text in dropdownSelections. With no pick or the
     * placeholder shown, a required check fails and an optional question sends an empty string.
     */
    private int validateDropdown(int position) {
        try {
            String dropDownValue;
            dropDownValue = dropdownSelections.get(questions.get(position).getQuestionId());
            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {

                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            if (dropDownValue == null || dropDownValue.equalsIgnoreCase("")) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }

            try {
                if (dropDownValue == null) {
                    dropDownValue = "";
                }
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                json.put("answers", dropDownValue);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Maps an ISO code to a drawable named flag_ plus the lowercased code, so "IN" gives
     * "flag_in"; getIdentifier returns 0 when no such drawable exists. Locale.ENGLISH keeps the
     * lowercasing independent of the device language.
     */
    private int getFlagResourceId(String text) {
        try {
            return context.getResources().getIdentifier("flag_" + text.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores each newly captured or picked image path in the media and survey tables, then checks
     * and appends the image answer. The database rows are written before validation, and only when
     * the path differs from the one last stored for the question.
     */
    private int validateImageUpload(int position) {
        try {
            String mediaUrl = "";
            String imagePath = "";

            for (int i = 0; i < imageModels.size(); i++) {
                if (imageModels.get(i).getQuestionId().equalsIgnoreCase(questions.get(position).getQuestionId())) {
                    // For model value [Set In OnActivityResult]

                    imagePath = String.valueOf(imageModels.get(i).getMediaUrl());

                    // String.valueOf turns a missing URL into the text "null", which both this
                    // check and the required check below treat as no image.
                    if (!(imagePath == null) && !(imagePath.equals("")) && !(imagePath.equals("null"))
                            && !imagePath.equals(storedMediaUrls.get(imageModels.get(i).getQuestionId()))) {

                        //Adding Media Url In Database.
                        ContentValues cv = new ContentValues();
                        cv.put("session_id", sessionId);
                        cv.put("question_id", imageModels.get(i).getQuestionId());
                        cv.put("media_url_type", "LOCAL");    // URL Type - Local / Website
                        cv.put("media_url", imageModels.get(i).getMediaUrl());
                        cv.put("survey_id", surveyId);
                        cv.put("survey_name", surveyName);
                        cv.put("is_synced", "false");

                        // The media row is marked LOCAL and unsynced, under the given folder.
                        FormDataBase.insertMedia(context, cv, folderName);

                        // Adding Survey Id In Database
                        ContentValues cv1 = new ContentValues();
                        cv1.put("survey_id", surveyId);
                        cv1.put("survey_name", surveyName);
                        // A survey row with id and name is inserted alongside each new media row.
                        FormDataBase.insertSurvey(context, cv1);
                        // Remembered, so a second submit click with the same image inserts
                        // nothing.
                        storedMediaUrls.put(imageModels.get(i).getQuestionId(), imagePath);
                    }
                }
            }

            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();

            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {

                    switch (validations.get(i).getValidationType()) {
                        case "required":

                            // If no image model matches the question, imagePath stays empty and
                            // the required check passes.
                            if (imagePath.equalsIgnoreCase("null")) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }


            // The second pass reads the raw URL; a null URL leaves the answers key out of the
            // entry.
            for (int i = 0; i < imageModels.size(); i++) {

                if (imageModels.get(i).getQuestionId().equalsIgnoreCase(questions.get(position).getQuestionId())) {
                    // For model value [Set In OnActivityResult]

                    mediaUrl = imageModels.get(i).getMediaUrl();
                }
            }

            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                json.put("answers", mediaUrl);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Checks the product question using the rows the child adapter reports as having a quantity,
     * and appends one object per row with name, quantity and unit. A required check fails when no
     * row qualifies, and the message goes both to the host and to a direct display on the
     * activity.
     */
    private int validateProducts(int position) {
        try {
            ArrayList<ProductListModel> models = productAdapter.getProductsWithQuantity();

            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getValidationType().equalsIgnoreCase("")) {
                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            if (models.isEmpty()) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                // Casts the context to SurveyFormActivity.
                                Util.displayMessage(validations.get(i).getErrMessage(), (SurveyFormActivity) context);
                                return 0;
                            }
                            break;
                    }
                }
            }

            JSONArray answer = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i <models.size(); i++){
                JSONObject jsn = new JSONObject();
                jsn.put("productName", models.get(i).getAnswer());
                jsn.put("productQuantity", models.get(i).getQuantity());
                jsn.put("productUnit", models.get(i).getUnitSpinner());
                answer.put(jsn);
            }

            jsonObject.put("answers",answer);
            jsonObject.put("questionId",questions.get(position).getQuestionId());
            jsonObject.put("question",questions.get(position).getQuestion());
            jsonObject.put("type", "reference");

            String jsonString = jsonObject.toString();
            surveyData.put(jsonObject);
            String surveyData1 = surveyData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Checks a radio question using the value of the last matching radio model. Without a model
     * the value stays empty, and a required check fails.
     */
    private int validateRadio(int position) {

        try {
            int editTextSize = editTextModels.size();
            String radioButtonValue = "";

            for (int i = 0; i < radioModels.size(); i++) {
                if (radioModels.get(i).getQuestionId().equals(questions.get(position).getQuestionId())) {
                    radioButtonValue = radioModels.get(i).getRadioButtonValue();
                    radioModels.get(i).getRadioButtonValue();
                }
            }

            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();

            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {
                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            if (radioButtonValue.length() == 0) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());

                                return 0;
                            }
                            break;
                    }
                }
            }
            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                json.put("answers", radioButtonValue);
                json.put("type", "reference");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Checks a rating, whether star or radio; null, "0.0" and "0" fail a required check. The
     * answer keeps the part before the first dot, so "4.0" becomes "4", while a radio value
     * without a dot is sent unchanged.
     */
    private int validateRating(int position) {
        try {
            String ratingValue;

            ratingValue = ratingAnswers.get(questions.get(position).getQuestionId());
            List<DynamicQuestionValidation> validations = questions.get(position).getValidation();

            for (int i = 0; i < validations.size(); i++) {
                if (!validations.get(i).getErrMessage().equalsIgnoreCase("")) {
                    switch (validations.get(i).getValidationType()) {
                        case "required":
                            if (ratingValue == null || ratingValue.equalsIgnoreCase("0.0") || ratingValue.equalsIgnoreCase("0")) {
                                callBack.showMessageAt(position, validations.get(i).getErrMessage());
                                return 0;
                            }
                            break;
                    }
                }
            }

            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();

                json.put("questionId", questions.get(position).getQuestionId());
                json.put("question", questions.get(position).getQuestion());
                // With no rating stored, split throws here; the inner catch prints it and no entry
                // is added.
                json.put("answers", ratingValue.split("\\.")[0]);
                json.put("type", "plain");

                String jsonString = json.toString();
                surveyData.put(json);
                String surveyData1 = surveyData.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Resolves a string Uri to a file path. A plain path has no content scheme, so the resolver
     * returns no cursor and the Uri's own path comes back; for a content Uri, the DATA column of
     * the first row is read.
     */
    private String getRealPathFromUri(String imageCapturedUri) {

        Uri capturedUri = Uri.parse(imageCapturedUri);
        Cursor cursor = context.getContentResolver().query(capturedUri, null, null, null, null);
        if (cursor == null) {
            return capturedUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    /**
     * Checks a text or text-area question against the required, email-format and number-comparison
     * rules, then appends the text as a plain entry. It returns 1 without an entry when there are
     * no text models.
     */
    private int validateTextbox(int position) {
        try {
            if (editTextModels.size() > 0) {
                EditText editText = null; // Edit Text
                TextInputLayout textInputLayout = null; // Text Input Layout

                for (int i = 0; i < editTextModels.size(); i++) {
                    // The first model whose id matches wins; setting i to the size ends the loop.
                    if (editTextModels.get(i).getQuestionId().equalsIgnoreCase(questions.get(position).getQuestionId())) {
                        editText = editTextModels.get(i).getEditText();
                        textInputLayout = editTextModels.get(i).getTextInputLayout();

                        // To Terminate Looping When Editable Edit Text Model Is Found.
                        i = editTextModels.size();
                    }
                }

                List<DynamicQuestionValidation> validations = questions.get(position).getValidation();
                for (int i = 0; i < validations.size(); i++) {
                    if (!validations.get(i).getValidationType().equalsIgnoreCase("")) {

                        switch (validations.get(i).getValidationType()) {
                            case "required":

                                if (editText.getText().length() == 0) {
                                    textInputLayout.setError(validations.get(i).getErrMessage());

                                    callBack.showMessageAt(position, validations.get(i).getErrMessage());

                                    return 0;
                                } else {

                                    textInputLayout.setError(null);
                                }
                                break;
                        }
                    }

                    // For Email Type Input Validations
                    if (questions.get(position).getInputType() != null) {
                        // This email check runs once per validation entry and does not skip empty
                        // text, so an email field with any validation must hold a valid address.
                        // With no entries, only the check below applies.
                        if (questions.get(position).getInputType().equalsIgnoreCase("email")) {
                            if (!(Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches())) {

                                textInputLayout.setError(context.getResources().getString(R.string.txt_valid_email));
                                callBack.showMessageAt(position, context.getResources().getString(R.string.txt_valid_email));
                                return 0;
                            } else {
                                textInputLayout.setError(null);
                            }
                        } else {
                            textInputLayout.setError(null);
                        }
                    }
                }


                // For Email Type Input Validations
                if (questions.get(position).getInputType() != null) {
                    if (questions.get(position).getInputType().equalsIgnoreCase("email")) {
                        // After the loop an empty email passes, while non-empty text must match
                        // Patterns.EMAIL_ADDRESS.
                        if (!(editText.getText().toString().isEmpty())) {
                            if (!(Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches())) {

                                textInputLayout.setError(context.getResources().getString(R.string.txt_valid_email));
                                callBack.showMessageAt(position, context.getResources().getString(R.string.txt_valid_email));
                                return 0;
                            } else {
                                textInputLayout.setError(null);
                            }
                        }
                    } else {
                        textInputLayout.setError(null);
                    }
                }


                // For Number Type Validations
                if (questions.get(position).getNumberValidation() != null ) {
                    // Both the rule and the number must be non-empty; an unknown rule label leaves
                    // numVal at -1, which matches no case.
                    if (!questions.get(position).getNumberValidation().isEmpty() && !questions.get(position).getNumber().isEmpty()) {

                        // Maps the rule label to a case: 0 greater, 1 greater or equal, 2 less, 3
                        // less or equal, 4 equal, 5 not equal.
                        int numVal = -1;
                        switch (questions.get(position).getNumberValidation()) {
                            case "Greater than":
                                numVal = 0;
                                break;
                            case "Greater than or equal to":
                                numVal = 1;
                                break;
                            case "Less than":
                                numVal = 2;
                                break;
                            case "Less than or equal to":
                                numVal = 3;
                                break;
                            case "Equal to":
                                numVal = 4;
                                break;
                            case "Not equal to":
                                numVal = 5;
                                break;
                        }
                        switch (numVal) {
                            case 0: // for greater than
                                // Empty input skips the comparison. Example with number 18: 18
                                // fails and 19 passes.
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    if (Integer.parseInt(editText.getText().toString().trim()) <= Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.greater_number) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.greater_number) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                            case 1: // for greater than equal to
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    // Example with number 18: 17 fails and 18 passes.
                                    if (Integer.parseInt(editText.getText().toString().trim()) < Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.greater_number_equal_to) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.greater_number_equal_to) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                            case 2: // for less than
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    // Example with number 10: 10 fails and 9 passes.
                                    if (Integer.parseInt(editText.getText().toString().trim()) >= Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.less_than) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.less_than) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                            case 3: // for less than equals to
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    // Example with number 10: 11 fails and 10 passes.
                                    if (Integer.parseInt(editText.getText().toString().trim()) > Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.less_than_equal_to) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.less_than_equal_to) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                            case 4: // for equal to
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    // Example with number 5: only 5 passes.
                                    if (Integer.parseInt(editText.getText().toString().trim()) != Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.equal_to) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.equal_to) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                            case 5: // for not equal to
                                if (!(editText.getText().toString().trim().isEmpty())){
                                    // Example with number 5: only 5 fails.
                                    if (Integer.parseInt(editText.getText().toString().trim()) == Integer.parseInt(questions.get(position).getNumber())) {
                                        textInputLayout.setError(context.getResources().getString(R.string.not_equal_to) + " " + questions.get(position).getNumber());
                                        callBack.showMessageAt(position, context.getResources().getString(R.string.not_equal_to) + " " + questions.get(position).getNumber());
                                        return 0;
                                    }
                                }
                                break;
                        }

                    }
                }
                try {
                    JSONArray array = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("questionId", questions.get(position).getQuestionId());
                    json.put("question", questions.get(position).getQuestion());
                    // Sends the raw field text, untrimmed.
                    json.put("answers", editText.getText().toString());
                    json.put("type", "plain");

                    String jsonString = json.toString();
                    surveyData.put(json);
                    String surveyData1 = surveyData.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Styles the Next button of the scrollable layout and binds it to the position given at bind
     * time.
     */
    private void bindScrollNextButton(final ViewHolder holder, final int adapterPosition) {
        try {
            holder.nextScrollButton.setBackground(context.getResources().getDrawable(R.drawable.btn_selector));
            holder.nextScrollButton.setOnClickListener(v -> goToNextPage(adapterPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks an image to fit within 720 by 1280 pixels while keeping its aspect ratio, corrects
     * its rotation from the EXIF data and overwrites the same file as JPEG at quality 80. The
     * returned path is the input path, which now holds the compressed image.
     */
    public String compressImage(String imageUri) {
        // The output path is the input path.
        imagePath = imageUri;
        String filePath = getRealPathFromUri(imageUri);
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // Only the size is decoded here, so bmp stays null.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Fall back to a default size when the bounds could not be read.
        if (actualWidth == -1 && actualHeight == -1) {
            // The default size used when bounds are unknown is 2448 wide by 3264 tall.
            actualHeight = 3264;
            actualWidth = 2448;
        }

        // Zero bounds get the same default.
        if (actualWidth == 0 && actualHeight == 0) {
            actualHeight = 3264;
            actualWidth = 2448;
        }

//      max Height and width values of the compressed image is taken as 720x1280

        float imageRatio = (float) actualWidth / actualHeight;

        // The target box is 720 wide by 1280 tall, a ratio of 0.5625.
        float maxHeight = 1280.0f;
        float maxWidth = 720.0f;
        float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Shapes narrower than the box fit by height. Example: 1080 by 2400 has ratio 0.45, so
            // the scale is 1280/2400 and the result is 576 by 1280.
            if (imageRatio < maxRatio) {
                imageRatio = maxHeight / actualHeight;
                actualWidth = (int) (imageRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imageRatio > maxRatio) {
                // Wider shapes fit by width. Example: 3000 by 4000 has ratio 0.75, so the scale is
                // 720/3000 = 0.24 and the result is 720 by 960.
                imageRatio = maxWidth / actualWidth;
                actualHeight = (int) (imageRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                // A shape with exactly the box's ratio becomes 720 by 1280.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = Util.calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for decoding.
        options.inTempStorage = new byte[16 * 1024];

        try {
            //      load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            // A blank target bitmap at the computed size; on out-of-memory it stays null and
            // nothing is drawn.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight are the decoded, sampled size, so these
        // ratios map it exactly onto the target. Example: decoded 1500 by 2000 into 720 by 960
        // gives 0.48 on both axes.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling pivots on the target's center, and the decoded image is drawn centered on that
        // point, so it fills the target.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        if (scaledBitmap != null) {
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

//      check the rotation of the image and display it properly
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Rotations of 90, 180 and 270 degrees are applied after scaling, and mirrored
            // orientations are left as they are. A 90 or 270 rotation swaps the final width and
            // height, so 720 by 960 becomes 960 by 720.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            if (scaledBitmap != null)
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        String filename = imagePath;
        try {
            // Opening the stream replaces the file's old contents.
            out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
            if (scaledBitmap != null)
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // Any IOException is printed and the path is still returned.
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Routes activity results by request code: 5000 camera, 5001 gallery, 5002 location picker.
     * selectedDynamicImage is the question position the host received through setPendingIndex.
     * adapterPos is used only for the location result, as an index into editTextModels.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, int selectedDynamicImage, int adapterPos) {
        // Camera: the file from openCamera is compressed in place and decoded for the preview; a
        // cancelled capture changes nothing.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            Bitmap bmp = null;
            try {
                // To Show Image In Image View.
                bmp = BitmapFactory.decodeFile(compressImage(cameraImageFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Every image model for this question gets the preview, the file path as its media
                // URL, and the answered state.
                for (int i = 0; i < imageModels.size(); i++) {
                    if (imageModels.get(i).getQuestionId().equalsIgnoreCase(
                            questions.get(selectedDynamicImage).getQuestionId())) {
                        imageModels.get(i).getImageView().setImageBitmap(bmp);
                        imageModels.get(i).setImageView(imageModels.get(i).getImageView());
                        imageModels.get(i).setSessionId(imageModels.get(i).getSessionId());
                        imageModels.get(i).setQuestionId(imageModels.get(i).getQuestionId());
                        // String.valueOf on a File gives its path.
                        imageModels.get(i).setMediaUrl(String.valueOf(cameraImageFile));
                        updateQuestionState(questions.get(selectedDynamicImage).getQuestionId(), "Add");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gallery: the picked image's file path is read from the MediaStore DATA column, and the
        // image is shown and stored as it is, without compression.
        if (requestCode == 5001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = context.getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();

                        for (int i = 0; i < imageModels.size(); i++) {
                            if (imageModels.get(i).getQuestionId().equalsIgnoreCase(
                                    questions.get(selectedDynamicImage).getQuestionId())) {
                                imageModels.get(i).getImageView().setImageURI(Uri.parse(picturePath));
                                imageModels.get(i).setImageView(imageModels.get(i).getImageView());
                                imageModels.get(i).setSessionId(imageModels.get(i).getSessionId());
                                imageModels.get(i).setQuestionId(imageModels.get(i).getQuestionId());
                                imageModels.get(i).setMediaUrl(String.valueOf(picturePath));
                                updateQuestionState(questions.get(selectedDynamicImage).getQuestionId(), "Add");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (requestCode == 5002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Writes the picked address into the address view and the coordinates onto the
                    // question, where validateAddress reads them.
                    editTextModels.get(adapterPos).getAddress().setText(data.getStringExtra("address"));
                    questions.get(selectedDynamicImage).setLatitude(data.getStringExtra("lat"));
                    questions.get(selectedDynamicImage).setLongitude(data.getStringExtra("lng"));
                    updateQuestionState(questions.get(selectedDynamicImage).getQuestionId(), "Add");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the picker marks the question unanswered.
                updateQuestionState(questions.get(selectedDynamicImage).getQuestionId(), "Remove");
            }
        }
    }

    /**
     * Replaces the field's suggestions with the given list and opens the dropdown at once.
     */
    public void showSuggestions(int position, List<String> suggestions, ArrayAdapter adapter, AppCompatAutoCompleteTextView autoCompleteTextView) {
        ArrayAdapter<String> adap = new ArrayAdapter<>(context, R.layout.custom_textview, suggestions);
        autoCompleteTextView.setAdapter(adap);
        autoCompleteTextView.showDropDown();
    }

    /**
     * Host callbacks used by the adapter; every action that leaves the row goes through this
     * interface.
     */
    public interface SurveyItemCallBack {
        /**
         * Gets the serialized payload, the message for the current connectivity case and all image
         * models.
         */
        void submitSurvey(String msg, String submitMessage, List<DynamicImageViewModelClass> imageViews);

        /**
         * Asked to show a validation message for the question at the given position.
         */
        void showMessageAt(int position, String errMessage);

        /**
         * Gets the position of the row being left.
         */
        void scrollToNextQuestion(int adapterPosition);

        /**
         * Gets the phone row's position and its current number text.
         */
        void openCountryPicker(int position, String content);

        /**
         * Gets the address row's position and an editTextModels index computed at tap time.
         */
        void openLocationPicker(int position, int index);

        /**
         * Gets a question id together with "Add" or "Remove".
         */
        void toggleSelection(String qId, String state);

        /**
         * Gets the row position right before a camera or gallery launch.
         */
        void setPendingIndex(int position);

        /**
         * Gets the phone row's position, the number, the joined six-character code and the
         * displayed country code.
         */
        void verifyOtp(int adapterPosition, String phoneNumber, String otp, String countryCode);

        /**
         * Gets the phone row's position, the number and the displayed country code.
         */
        void sendOtp(int adapterPosition, String phoneNumber, String countryCode);

        /**
         * Gets the typed number along with the row's adapter and field; called on each non-empty
         * edit when search is allowed.
         */
        void searchMobileNumber(int position, String string, ArrayAdapter adapter, AppCompatAutoCompleteTextView autoCompleteTextView, String autoSubmit);

        /**
         * Called on each bind of a question that has a section count.
         */
        void updateSectionLabel(String sectionName);

    }

    /**
     * Moves focus forward once a code box holds one character; the sixth box just gives up focus.
     */
    private class MyCustomTextWatcher implements TextWatcher {
        private final View view;
        private final SurveyOtpVH surveyOtpVH;

        MyCustomTextWatcher(View view, SurveyOtpVH surveyOtpVH) {
            this.view = view;
            this.surveyOtpVH = surveyOtpVH;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only when the box holds exactly one character, so clearing a box moves
            // nothing.
            if (s.length() == 1) {
                if (surveyOtpVH.otpDigit1.equals(view)) {
                    surveyOtpVH.otpDigit1.clearFocus();
                    surveyOtpVH.otpDigit2.requestFocus();
                } else if (surveyOtpVH.otpDigit2.equals(view)) {
                    surveyOtpVH.otpDigit2.clearFocus();
                    surveyOtpVH.otpDigit3.requestFocus();
                } else if (surveyOtpVH.otpDigit3.equals(view)) {
                    surveyOtpVH.otpDigit3.clearFocus();
                    surveyOtpVH.otpDigit4.requestFocus();
                } else if (surveyOtpVH.otpDigit4.equals(view)) {
                    surveyOtpVH.otpDigit4.clearFocus();
                    surveyOtpVH.otpDigit5.requestFocus();
                } else if (surveyOtpVH.otpDigit5.equals(view)) {
                    surveyOtpVH.otpDigit5.clearFocus();
                    surveyOtpVH.otpDigit6.requestFocus();
                } else if (surveyOtpVH.otpDigit6.equals(view)) {
                    surveyOtpVH.otpDigit6.clearFocus();
                }
            }
        }
    }

    /**
     * On delete, clears digits and moves focus backward through the six code boxes. Box six clears
     * itself and steps to box five. Boxes two to five clear their own digit if they hold one, or
     * else step back and clear the previous box; box one only keeps focus.
     */
    private class MyCustomKeyListener implements View.OnKeyListener {
        private final SurveyOtpVH surveyOtpVH;

        /**
         * The view argument is not stored; the view passed with each key event decides which box
         * acts.
         */
        MyCustomKeyListener(View view, SurveyOtpVH surveyOtpVH) {
            this.surveyOtpVH = surveyOtpVH;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of delete counts, so one press acts once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (surveyOtpVH.otpDigit6.equals(v)) {
                    surveyOtpVH.otpDigit6.getText().clear();
                    surveyOtpVH.otpDigit6.clearFocus();
                    surveyOtpVH.otpDigit5.requestFocus();
                }

                if (surveyOtpVH.otpDigit5.equals(v)) {
                    if (surveyOtpVH.otpDigit5.length() > 0) {
                        surveyOtpVH.otpDigit5.getText().clear();
                        surveyOtpVH.otpDigit4.requestFocus();
                    } else {
                        surveyOtpVH.otpDigit5.clearFocus();
                        surveyOtpVH.otpDigit4.requestFocus();
                        surveyOtpVH.otpDigit4.getText().clear();
                    }
                }

                if (surveyOtpVH.otpDigit4.equals(v)) {
                    // Example with box 4 focused: if it holds a digit, delete clears it and moves
                    // to box 3; if it is empty, delete moves to box 3 and clears that digit.
                    if (surveyOtpVH.otpDigit4.length() > 0) {
                        surveyOtpVH.otpDigit4.getText().clear();
                        surveyOtpVH.otpDigit3.requestFocus();
                    } else {
                        surveyOtpVH.otpDigit4.clearFocus();
                        surveyOtpVH.otpDigit3.requestFocus();
                        surveyOtpVH.otpDigit3.getText().clear();
                    }
                }

                if (surveyOtpVH.otpDigit3.equals(v)) {
                    if (surveyOtpVH.otpDigit3.length() > 0) {
                        surveyOtpVH.otpDigit3.getText().clear();
                        surveyOtpVH.otpDigit2.requestFocus();
                    } else {
                        surveyOtpVH.otpDigit3.clearFocus();
                        surveyOtpVH.otpDigit2.requestFocus();
                        surveyOtpVH.otpDigit2.getText().clear();
                    }
                }

                if (surveyOtpVH.otpDigit2.equals(v)) {
                    if (surveyOtpVH.otpDigit2.length() > 0) {
                        surveyOtpVH.otpDigit2.getText().clear();
                        surveyOtpVH.otpDigit1.requestFocus();
                    } else {
                        surveyOtpVH.otpDigit2.clearFocus();
                        surveyOtpVH.otpDigit1.requestFocus();
                        surveyOtpVH.otpDigit1.getText().clear();
                    }
                }
                if (surveyOtpVH.otpDigit1.equals(v)) {
                    surveyOtpVH.otpDigit1.requestFocus();
                }
            }
            // Returning false lets the default delete handling run as well.
            return false;
        }
    }

    /**
     * Replaces the questions and display data and redraws the whole list, and product rows rebuild
     * on their next bind. The answer maps and filledQuestionIds are left as they are, and holders
     * already created keep the view style they were built with.
     */
    public void updateSurveyData(List<DynamicFormDataFields> questions,boolean locationEnabled, String surveyName, String viewStyle, ArrayList<Product> products, ArrayList<Message> messages) {
        this.questions = questions;
        this.locationEnabled = locationEnabled;
        this.surveyName = surveyName;
        this.viewStyle = viewStyle;
        this.products = products;
        this.messages = messages;
        this.productListReload = true;
        notifyDataSetChanged();
    }

    /**
     * Scans the CountryCodes array for the entry whose second comma-separated part is IN and keeps
     * its first part as the default code. The return value is "IN" in every case.
     */
    public String detectDefaultCountryCode() {
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (String entry : countryCodes) {
            String[] parts = entry.split(",");
            if (parts[1].trim().equalsIgnoreCase("IN")) {
                defaultCountryCode = parts[0];
                break;
            }
        }
        return "IN";
    }

    /**
     * Removes the row from both the list and the adapter's selection map. productCounter is left
     * as is, so row ids are never reused by addProductRow.
     */
    @Override
    public void onProductSelected(int position, @NotNull ProductListModel item) {
        // Matches by row id, not by the given position, and removes only the first match. Example:
        // with rows 0, 1, 2, removing id 1 leaves 0 and 2, and the next added row gets id 3.
        for (int i = 0; i < productModels.size(); i++) {
            if (productModels.get(i).id == item.id) {
                productModels.remove(i);
                productAdapter.notifyItemRemoved(i);
                break;
            }
        }
        productAdapter.selectedProducts.remove(item.id);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Phone, product and customer questions get the fixed types 101, 102 and 103.
     */
    @Override
    public int getItemViewType(int position) {
        // If the lookup throws, the exception is swallowed and the position itself is returned.
        try {
            if (questions.get(position).getType().equalsIgnoreCase("contactus")) {
                return 101;
            }
            if (questions.get(position).getType().equalsIgnoreCase("products")) {
                return 102;
            }
            if (questions.get(position).getType().equalsIgnoreCase("customers")) {
                // Assigned to position so that the shared return below yields 103.
                position = 103;
            }
        } catch (Exception e) {
        }
        // Other question types use their position as view type, so each gets its own holder
        return position;
    }

    /**
     * Updates the section label, then binds by view type. Customer, product and phone rows have
     * their own branches; every other row goes through a switch on question type to its bind
     * method and its Next button.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every bind of a question with a section count updates the host's section label.
        if (questions.get(position).getSectionCount() != null) {
            callBack.updateSectionLabel(questions.get(position).getSectionName());
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType == 103) {
            if (viewStyle.equalsIgnoreCase("SinglePageCompactView")) {
                ((CustomerVH) holder).nextButton.setVisibility(View.GONE);
            } else {
                ((CustomerVH) holder).nextButton.setVisibility(View.VISIBLE);
            }
            CustomerVH customerVH = (CustomerVH) holder;
            // Next uses the holder's current position at click time.
            customerVH.nextButton.setOnClickListener(v -> goToNextPage(holder.getAdapterPosition()));
            DynamicFormDataFields customerField = questions.get(position);
            customerVH.questionText.setText(customerField.getQuestion());
            List<String> customerNames = new ArrayList<>();
            // The suggestions are the names from messages, in order.
            for (int i = 0; i < messages.size(); i++) {
                customerNames.add(messages.get(i).getName());
            }
            ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(context, R.layout.custom_textview, customerNames);
            customerVH.autoCompleteView.setThreshold(1);
            customerVH.autoCompleteView.setAdapter(customerAdapter);
            customerVH.autoCompleteView.setHint(customerField.getPlaceHolder());
            // Every edit is taken as the answer, and emptying the field removes it.
            customerVH.autoCompleteView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String enteredValue = s.toString();
                    if (enteredValue.isEmpty()) {
                        textAnswers.remove(customerField.getQuestionId());
                        updateQuestionState(customerField.getQuestionId(), "Remove");
                    } else {
                        textAnswers.put(customerField.getQuestionId(), enteredValue);
                        updateQuestionState(customerField.getQuestionId(), "Add");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (getItemViewType(position) == 102) {
            DynamicFormDataFields productField = questions.get(position);
            ProductVH productVH = (ProductVH) holder;
            productVH.mainLayout.invalidate();
            productVH.questionText.setText(productField.getQuestion());
            // Multi-product questions show the add control and the column headings.
            if (productField.getAllowMultiple()) {
                productVH.addViewButton.setVisibility(View.VISIBLE);
                productVH.headingLayout.setVisibility(View.VISIBLE);
            } else {
                productVH.addViewButton.setVisibility(View.GONE);
                productVH.headingLayout.setVisibility(View.GONE);
            }
            if (viewStyle.equalsIgnoreCase("SinglePageCompactView")) {
                productVH.nextButton.setVisibility(View.GONE);
            } else {
                productVH.nextButton.setVisibility(View.VISIBLE);
            }
            // Runs only after updateSurveyData: the rows restart with a single empty row, id 0,
            // stored in selectedProducts under 0. productModels.get(productCounter) is that row
            // because both are 0.
            if (productListReload) {
                if (productModels != null) {
                    productModels.clear();
                }
                productCounter = 0;
                productModels.add(new ProductListModel(position, productCounter, "", "", products, ""));
                productAdapter.selectedProducts.put(productCounter, productModels.get(productCounter));
                setupProductList(productVH, productModels, productField.getAllowMultiple());
            }
            productVH.nextButton.setOnClickListener(v -> goToNextPage(holder.getAdapterPosition()));
            // New rows carry this bind's position.
            productVH.addViewButton.setOnClickListener(v -> addProductRow(position));
        } else if (getItemViewType(position) == 101) {
            try {
                DynamicFormDataFields phoneField = questions.get(position);
                SurveyOtpVH otpVH = (SurveyOtpVH) holder;
                // The model links the question id to this holder's field and input layout for
                // validatePhoneNumber.
                SurveyPhoneNumberModel phoneNumberModel = new SurveyPhoneNumberModel();
                phoneNumberModel.setAutoCompleteTextView(otpVH.phoneEditText);
                phoneNumberModel.setQuestionId(phoneField.getQuestionId());
                phoneNumberModel.setTextInputLayout(otpVH.phoneInputLayout);
                // A new phone model replaces this question's earlier ones on every bind.
                for (int i = phoneNumberModels.size() - 1; i >= 0; i--) {
                    if (phoneNumberModels.get(i).getQuestionId().equalsIgnoreCase(phoneField.getQuestionId())) {
                        phoneNumberModels.remove(i);
                    }
                }
                phoneNumberModels.add(phoneNumberModel);
                otpVH.otpQuestionText.setText(phoneField.getQuestion());
                // Always "IN", used for the default flag.
                countryIso = detectDefaultCountryCode();
                // Without a survey type, the send button is shown and enabled, then disabled again
                // if the number is already verified. With a survey type, send is disabled and Next
                // is shown.
                if (surveyType.equals("")) {
                    disableRetryButton(otpVH.getOtpButton);
                    if (phoneField.isFinalValidate()) {
                        disableButton(otpVH.getOtpButton);
                    }
                } else {
                    disableButton(otpVH.getOtpButton);
                    otpVH.otpNextButton.setVisibility(View.VISIBLE);
                }
                // No code verification: no send button, and Next is shown.
                if (!phoneField.isStrOtpValidation()) {
                    otpVH.getOtpButton.setVisibility(View.GONE);
                    otpVH.otpNextButton.setVisibility(View.VISIBLE);
                }
                // With no country code on the question, the resource default and the IN flag are
                // used; otherwise "+" plus the question's code and the flag named by its flag id.
                if (phoneField.getCountryCode() == null) {
                    otpVH.countryCodeText.setText(defaultCountryCode);
                    countryCodePrefix = defaultCountryCode;
                    flagResId = getFlagResourceId(countryIso);
                    otpVH.flagImage.setImageResource(flagResId);
                } else {
                    otpVH.countryCodeText.setText("+" + phoneField.getCountryCode());
                    countryCodePrefix = "+" + phoneField.getCountryCode();
                    flagResId = getFlagResourceId(phoneField.getFlagId());
                    otpVH.flagImage.setImageResource(flagResId);
                }
                // Tapping the code opens the host's country picker with the current number.
                otpVH.countryCodeText.setOnClickListener(v -> {
                    Util.printLog("Adapter", "Removed Line 448 Model Size : " + phoneNumberModels.size());
                    callBack.openCountryPicker(holder.getAdapterPosition(),
                            Objects.requireNonNull(otpVH.phoneEditText.getText()).toString());
                });
                // Removing the old watcher first stops watchers from piling up across rebinds.
                if (otpVH.phoneWatcher != null) {
                    otpVH.phoneEditText.removeTextChangedListener(otpVH.phoneWatcher);
                }
                otpVH.phoneWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        otpVH.phoneInputLayout.setError(null);
                        otpVH.phoneInputLayout.setErrorEnabled(false);
                        // With a survey type set, typing keeps the send button disabled.
                        if (!surveyType.equals("")) {
                            if (otpVH.getOtpButton != null) {
                                disableButton(otpVH.getOtpButton);
                            }
                        } else if (questions.get(position).getSetSearchAllow()) {
                            if (s.toString().length() > 0) {
                                callBack.searchMobileNumber(position, s.toString(), otpVH.phoneAdapter,
                                        otpVH.phoneEditText, autoSubmit);
                            }
                            if (s.toString().length() > 0) {
                                updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Add");
                            } else {
                                updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Remove");
                            }
                        } else {
                            // Without code verification, the send button is disabled and the
                            // answered state follows the text.
                            if (!questions.get(position).isStrOtpValidation()) {
                                disableButton(otpVH.getOtpButton);
                                if (otpVH.phoneEditText.getText().length() > 0) {
                                    updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Add");
                                } else {
                                    updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Remove");
                                }
                            }
                            // Editing the number after a code was requested wipes the number,
                            // hides the code boxes and Verify, clears showOTP and rebinds the row.
                            // The wipe fires this watcher again with empty text, and the length
                            // check keeps that pass from repeating the block.
                            if (questions.get(position).isShowOTP()) {
                                otpVH.getOtpButton.setEnabled(true);
                                otpVH.getOtpButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                                try {
                                    if (s.length() > 0) {
                                        Objects.requireNonNull(otpVH.phoneEditText.getText()).clear();
                                        otpVH.otpContainer.setVisibility(View.GONE);
                                        otpVH.verifyButton.setVisibility(View.GONE);
                                        questions.get(position).setShowOTP(false);
                                        notifyItemChanged(position);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Once the number is verified, editing re-enables the send button for
                            // a new number.
                            if (phoneField.isFinalValidate()) {
                                otpVH.getOtpButton.setEnabled(true);
                                otpVH.getOtpButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                otpVH.phoneEditText.addTextChangedListener(otpVH.phoneWatcher);
                // Send: clears the errors and the verified flag, checks for 6 to 16 characters and
                // a network, and asks the host to send. It then shows the code boxes only if
                // showOTP is set at that moment.
                otpVH.getOtpButton.setOnClickListener(v -> {
                    SurveyOtpVH otpHolder = (SurveyOtpVH) holder;
                    otpHolder.phoneInputLayout.setErrorEnabled(false);
                    otpHolder.phoneInputLayout.setError(null);
                    phoneField.setFinalValidate(false);
                    questions.get(position).setClearOtp(false);
                    otpHolder.phoneEditText.clearFocus();
                    // Example: "12345" shows the valid-number error, while "123456" goes on.
                    if (isValidPhoneNumberLength(otpHolder.phoneEditText.getText().toString())) {
                        if (ConnectionUtil.isNetworkAvailable(context)) {
                            if (phoneNumberModels.size() > 0) {
                                sendOtp(otpHolder);
                                if (questions.get(position).isShowOTP()) {
                                    otpHolder.otpContainer.setVisibility(View.VISIBLE);
                                    otpHolder.verifyButton.setVisibility(View.VISIBLE);
                                    otpHolder.phoneEditText.clearFocus();
                                    otpHolder.otpDigit1.requestFocus();
                                } else {
                                    otpHolder.otpContainer.setVisibility(View.GONE);
                                    otpHolder.verifyButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        otpHolder.phoneInputLayout.setErrorEnabled(true);
                        otpHolder.phoneInputLayout.setError(context.getResources().getString(R.string.txt_enter_valid_otp_number));
                    }
                });
                // Verify clears the errors before checking the six boxes.
                otpVH.verifyButton.setOnClickListener(v -> {
                    SurveyOtpVH otpHolder = (SurveyOtpVH) holder;
                    otpHolder.phoneInputLayout.setErrorEnabled(false);
                    otpHolder.phoneInputLayout.setError(null);
                    verifyOtp(otpHolder);
                });
                otpVH.otpNextButton.setOnClickListener(v -> {
                    otpVH.phoneEditText.clearFocus();
                    goToNextPage(holder.getAdapterPosition());
                });
                // A rebind with showOTP set shows the code boxes, focuses the first box and
                // disables send.
                if (questions.get(position).isShowOTP()) {
                    disableButton(otpVH.getOtpButton);
                    otpVH.otpContainer.setVisibility(View.VISIBLE);
                    otpVH.verifyButton.setVisibility(View.VISIBLE);
                    otpVH.phoneEditText.clearFocus();
                    otpVH.otpDigit1.requestFocus();
                }
                // A valid code marks the question answered, clears and hides the boxes, and sets
                // finalValidate, which validatePhoneNumber requires when verification is on.
                // showOTP and validOtp are reset, so this runs once per valid code.
                if (questions.get(position).isValidOtp()) {
                    disableButton(otpVH.getOtpButton);
                    updateQuestionState(questions.get(holder.getAdapterPosition()).getQuestionId(), "Add");
                    clearEditTexts(otpVH.otpContainer);
                    otpVH.otpContainer.setVisibility(View.GONE);
                    otpVH.verifyButton.setVisibility(View.GONE);
                    questions.get(holder.getAdapterPosition()).setShowOTP(false);
                    questions.get(holder.getAdapterPosition()).setValidOtp(false);
                    questions.get(holder.getAdapterPosition()).setFinalValidate(true);
                }
                // clearOtp is a one-shot flag: it empties the boxes and disables send, then resets
                // itself.
                if (questions.get(position).clearOtp) {
                    questions.get(position).setClearOtp(false);
                    clearEditTexts(otpVH.otpContainer);
                    disableButton(otpVH.getOtpButton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Both layouts get 90 pixels of bottom padding.
                DynamicFormDataFields fields = questions.get(position);
                ((ViewHolder) holder).formLayout.setPadding(0, 0, 0, 90);
                ((ViewHolder) holder).scrollFormLayout.setPadding(0, 0, 0, 90);
                // Types not listed here render nothing.
                switch (fields.getType()) {
                    case "textbox":
                        // Textboxes with any other input type render nothing.
                        switch (fields.getInputType()) {
                            case "number":
                            case "date":
                            case "text":
                            case "time":
                            case "email":
                                bindEditTextQuestion((ViewHolder) holder, fields, position);
                                bindNextButton(holder, position);
                                break;
                        }
                        break;
                    case "textArea":
                        bindEditTextQuestion((ViewHolder) holder, fields, position);
                        bindNextButton(holder, position);
                        break;
                    case "checkbox":
                        bindCheckboxQuestion((ViewHolder) holder, fields);
                        bindScrollNextButton((ViewHolder) holder, position);
                        break;
                    case "radio":
                        bindRadioGroupQuestion((ViewHolder) holder, fields, fields.getOptions());
                        bindScrollNextButton((ViewHolder) holder, position);
                        break;
                    case "dropdown":
                        bindDropdownQuestion((ViewHolder) holder, fields, fields.getOptions());
                        bindNextButton(holder, position);
                        break;
                    case "typeSuggest":
                        bindTypeSuggestQuestion((ViewHolder) holder, fields, fields.getOptions());
                        bindNextButton(holder, position);
                        break;
                    case "rating":
                        // Rating questions render stars or radio buttons depending on the input
                        // type, and both store answers in ratingAnswers.
                        switch (fields.getInputType()) {
                            case "star":
                                bindRatingQuestion((ViewHolder) holder, fields, fields.getOptions());
                                bindNextButton(holder, position);
                                break;
                            case "radio":
                                bindRadioOptionsQuestion((ViewHolder) holder, fields, fields.getOptions());
                                bindNextButton(holder, position);
                                break;
                        }
                        break;
                    case "submit":
                        // The submit button appears only when there is no survey type or the
                        // survey is a customer-detail survey.
                        if (surveyType.equals("") || surveyType.equalsIgnoreCase("CustomerDetail")) {
                            bindSubmitButton(holder, fields);
                        }
                        break;
                    case "imageUpload":
                        bindImageUploadQuestion((ViewHolder) holder, fields);
                        bindNextButton(holder, position);
                        break;
                    case "address":
                        bindAddressQuestion((ViewHolder) holder, fields, position);
                        bindNextButton(holder, position);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the phone, product and customer layouts for types 101 to 103, and the generic
     * dynamic form layout for every other type.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 101) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_survey_otp, parent, false);
            return new SurveyOtpVH(view);
        }
        if (viewType == 102) {
            View view = LayoutInflater.from(context).inflate(R.layout.survey_product_view, parent, false);
            return new ProductVH(view);
        }
        if (viewType == 103) {
            View view = LayoutInflater.from(context).inflate(R.layout.survey_customer_view, parent, false);
            return new CustomerVH(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_from_adapter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Generic holder: most widgets are created in code with the adapter's context, given generated
     * ids, and added to the form layouts by the bind methods. Only the two layouts, the scroll
     * view and the scroll Next button come from the inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // Views
        private final Button nextButton = new Button(context);
        private final Button submitButton = new Button(context);
        private final Button clearButton = new Button(context);
        private final TextView hintText = new TextView(context);
        private final ImageView imageView = new ImageView(context);
        private final Button nextScrollButton;
        private final LinearLayout formLayout;
        private final LinearLayout scrollFormLayout;
        private final NestedScrollView scrollView;
        private ArrayAdapter dropdownAdapter;
        private ArrayAdapter textAdapter;
        private TextView questionText = new TextView(context);
        private TextView placeholderText = new TextView(context);
        private EditText editText = new EditText(context);
        private TextInputLayout inputLayout = new TextInputLayout(context);
        private RatingBar ratingBar = new RatingBar(context);
        private CheckBox checkBox = new CheckBox(context);
        private RadioButton[] radioButtons = {};
        private RadioGroup radioGroup = new RadioGroup(context);
        private Spinner spinner = new Spinner(context);
        private AutoCompleteTextView autoCompleteView = new AutoCompleteTextView(context);


        public ViewHolder(View itemView) {
            super(itemView);
            this.nextScrollButton = itemView.findViewById(R.id.btn_next_scroll);
            // Hidden by default; the checkbox and radio builders show it.
            nextScrollButton.setVisibility(View.GONE);
            this.formLayout = itemView.findViewById(R.id.ll_dynamic_form);
            this.scrollFormLayout = itemView.findViewById(R.id.ll_scroll_dynamic_form);
            scrollView = itemView.findViewById(R.id.nested_scroll_view);

            // Compact style sizes both layouts to their content and hides both Next buttons.
            if(viewStyle.equalsIgnoreCase("SinglePageCompactView")){
                formLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                nextButton.setVisibility(View.GONE);
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                nextScrollButton.setVisibility(View.GONE);
            }

            // generateViewId gives ids that do not clash with the layout's own ids.
            checkBox.setId(View.generateViewId());
            radioGroup.setId(View.generateViewId());
            spinner.setId(View.generateViewId());
            editText.setId(View.generateViewId());
            inputLayout.setId(View.generateViewId());
            imageView.setId(View.generateViewId());

            // STYLING EVERYTHING
            editText.setBackground(context.getResources().getDrawable(R.drawable.edittext_border));
            // Base field style: bordered, two lines, 10 pixels of padding, text starting at the
            // top.
            editText.setLines(2);
            editText.setPadding(10, 10, 10, 10);
            editText.setGravity(Gravity.TOP);

            questionText.setId(View.generateViewId());
            questionText.setTextSize(18);
            questionText.setPadding(0, 0, 0, 10);
            questionText.setTextColor(Color.parseColor("#000000"));

            hintText.setId(View.generateViewId());
            hintText.setTextSize(25);
            hintText.setPadding(0, 0, 0, 100);
            hintText.setTextColor(context.getResources().getColor(R.color.darkGrayText));

            submitButton.setId(View.generateViewId());

            clearButton.setId(View.generateViewId());
        }
    }

    /**
     * Compresses the bitmap field as JPEG at quality 50 in the background, then opens imagePath
     * for writing.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackgroundImageResize extends AsyncTask<Uri, Integer, byte[]> {
        Bitmap bitmap;
        SurveyDynamicAdapter surveyDynamicAdapter;

        @Override
        protected byte[] doInBackground(Uri... params) {

            // Returns null when no bitmap is set, and onPostExecute then does nothing.
            byte[] data = null;
            if (bitmap != null) {
                data = surveyDynamicAdapter.compressBitmap(bitmap, 50);
            }
            return data;
        }

        @Override
        protected void onPostExecute(byte[] compressedImage) {
            super.onPostExecute(compressedImage);
            if (compressedImage != null) {

                FileOutputStream fos;
                try {
                    // Opening a FileOutputStream creates the file or empties an existing one.
                    fos = new FileOutputStream(surveyDynamicAdapter.imagePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                try {
                    fos.close();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A date picker dialog that writes the chosen day into dateField as day-month-year, with
     * two-digit day and month. A nonzero dateRange limits choices to the last dateRange days up to
     * now, while 0 leaves the picker unlimited.
     */
    public static class DateChooser extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private EditText dateField;
        private final int dateRange;

        public DateChooser(int dateRange) {
            this.dateRange = dateRange;
        }

        @NotNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens on today's date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Year, Month, Date
            Calendar newDate1 = Calendar.getInstance();
            // Calendar is lenient, so a negative day rolls back into earlier months. Example: day
            // 3 minus a range of 7 lands in the previous month.
            newDate1.set(year, month, day - dateRange);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(requireActivity()), R.style.PickerTheme, this, year, month, day);
            // A range of 0 sets no limits.
            if (dateRange == 0) {
                return dialog;
            } else {
                // The latest choice is now, and the earliest is the current moment minus the range
                // in days.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.getDatePicker().setMinDate(newDate1.getTimeInMillis());
                return dialog;
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            int mon = month + 1;
            // Calendar months start at 0, so one is added, and day and month below 10 get a
            // leading zero. Example: month index 2 and day 5 give "05-03-" followed by the year.
            String m = (mon < 10) ? (0 + "" + mon) : String.valueOf(mon);
            String d = (day < 10) ? (0 + "" + day) : String.valueOf(day);
            dateField.setText(String.format(Locale.getDefault(), "%s%s%s%s%d", d, "-", m, "-", year));

        }
    }
}
