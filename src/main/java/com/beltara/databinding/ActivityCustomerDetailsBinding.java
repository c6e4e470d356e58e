/*
 * Binds the views of the activity_customer_details layout, whose root is a ScrollView, for typed
 * access. The inflate overloads inflate the layout unattached, optionally add it to a parent, and
 * pass the root to bind. bind checks thirty-nine IDs in a fixed order and throws a
 * NullPointerException naming the first one absent; otherwise it builds the binding through the
 * private constructor. The binding keeps the root and twenty-seven views as public fields. Twelve
 * other checked views, the progress bar among them, are verified and then discarded.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * Every public field is final and set once by the constructor, which only bind calls, so each
 * refers to a view that was present when bind ran.
 */
public final class ActivityCustomerDetailsBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ScrollView and returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Looked up under R.id.containerAddress; a LinearLayout, like containerEmail and
   * containerPhoneNumber.
   */
  @NonNull
  public final LinearLayout containerAddress;

  @NonNull
  public final LinearLayout containerEmail;

  /**
   * Typed as RelativeLayout, while the other three containers kept as fields are LinearLayouts.
   */
  @NonNull
  public final RelativeLayout containerEvents;

  @NonNull
  public final LinearLayout containerPhoneNumber;

  /**
   * Looked up under R.id.ivCustomer, so the field name differs from the layout ID.
   */
  @NonNull
  public final ImageView customerAvatar;

  /**
   * Looked up under R.id.ivNoData.
   */
  @NonNull
  public final ImageView noDataIcon;

  /**
   * Looked up under R.id.ivTimer.
   */
  @NonNull
  public final ImageView timerIcon;

  /**
   * Looked up under R.id.rvCustomerDocs; no adapter or layout manager is attached by this class.
   */
  @NonNull
  public final RecyclerView customerDocsList;

  /**
   * Looked up under R.id.rvCustomerNotes.
   */
  @NonNull
  public final RecyclerView customerNotesList;

  /**
   * Looked up under R.id.rvLeadList.
   */
  @NonNull
  public final RecyclerView leadList;

  /**
   * Looked up under R.id.tvAddADoc.
   */
  @NonNull
  public final TextView addDocText;

  /**
   * Looked up under R.id.tvAddANote.
   */
  @NonNull
  public final TextView addNoteText;

  /**
   * Looked up under R.id.tvAddress, which is distinct from tvCustomerAddress behind
   * customerAddressText.
   */
  @NonNull
  public final TextView addressText;

  /**
   * Looked up under R.id.tvAppointmentStatus.
   */
  @NonNull
  public final TextView appointmentStatusText;

  /**
   * Looked up under R.id.tvAppointmentTime.
   */
  @NonNull
  public final TextView appointmentTimeText;

  /**
   * Looked up under R.id.tvCreateNewLead.
   */
  @NonNull
  public final TextView createNewLeadText;

  @NonNull
  public final TextView customerAddressText;

  @NonNull
  public final TextView customerEmailText;

  /**
   * Looked up under R.id.tvCustomerName.
   */
  @NonNull
  public final TextView customerNameText;

  @NonNull
  public final TextView customerNumberText;

  /**
   * Looked up under R.id.tvEntityName; entityTypeText below comes from tvEntityType.
   */
  @NonNull
  public final TextView entityNameText;

  @NonNull
  public final TextView entityTypeText;

  /**
   * Looked up under R.id.tvNoDoc; noEventText, noLeadsText and noNoteText below come from
   * tvNoEvent, tvNoLeads and tvNoNote.
   */
  @NonNull
  public final TextView noDocText;

  @NonNull
  public final TextView noEventText;

  @NonNull
  public final TextView noLeadsText;

  @NonNull
  public final TextView noNoteText;

  /**
   * Looked up under R.id.tvNoteDetails.
   */
  @NonNull
  public final TextView noteDetailsText;

  /**
   * Takes forty arguments: the root first, then every looked-up view in bind's check order. It
   * stores twenty-eight of them. customerHeader, noteContainer, progressBar, textView15 and the
   * other unstored views only prove that the layout is complete.
   */
  private ActivityCustomerDetailsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout containerAddress, @NonNull RelativeLayout containerAppointment,
      @NonNull RelativeLayout containerCustomerDoc, @NonNull LinearLayout containerEmail,
      @NonNull RelativeLayout containerEvents, @NonNull RelativeLayout containerLeads,
      @NonNull RelativeLayout containerPersonal, @NonNull LinearLayout containerPhoneNumber,
      @NonNull ConstraintLayout customerHeader, @NonNull ImageView customerAvatar,
      @NonNull ImageView noDataIcon, @NonNull ImageView timerIcon,
      @NonNull RelativeLayout noteContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView customerDocsList, @NonNull RecyclerView customerNotesList,
      @NonNull RecyclerView leadList, @NonNull TextView textView15, @NonNull TextView addDocText,
      @NonNull TextView addNoteText, @NonNull TextView addressText,
      @NonNull TextView appointmentDetailsText, @NonNull TextView appointmentStatusText,
      @NonNull TextView appointmentTimeText, @NonNull TextView createNewLeadText,
      @NonNull TextView customerAddressText, @NonNull TextView customerEmailText,
      @NonNull TextView customerNameText, @NonNull TextView customerNumberText,
      @NonNull TextView docDetailsText, @NonNull TextView entityNameText,
      @NonNull TextView entityTypeText, @NonNull TextView noDocText, @NonNull TextView noEventText,
      @NonNull TextView noLeadsText, @NonNull TextView noNoteText,
      @NonNull TextView noteDetailsText, @NonNull TextView notesText,
      @NonNull TextView personalDetailsText) {
    this.rootView = rootView;
    this.containerAddress = containerAddress;
    this.containerEmail = containerEmail;
    this.containerEvents = containerEvents;
    this.containerPhoneNumber = containerPhoneNumber;
    this.customerAvatar = customerAvatar;
    this.noDataIcon = noDataIcon;
    this.timerIcon = timerIcon;
    this.customerDocsList = customerDocsList;
    this.customerNotesList = customerNotesList;
    this.leadList = leadList;
    this.addDocText = addDocText;
    this.addNoteText = addNoteText;
    this.addressText = addressText;
    this.appointmentStatusText = appointmentStatusText;
    this.appointmentTimeText = appointmentTimeText;
    this.createNewLeadText = createNewLeadText;
    this.customerAddressText = customerAddressText;
    this.customerEmailText = customerEmailText;
    this.customerNameText = customerNameText;
    this.customerNumberText = customerNumberText;
    this.entityNameText = entityNameText;
    this.entityTypeText = entityTypeText;
    this.noDocText = noDocText;
    this.noEventText = noEventText;
    this.noLeadsText = noLeadsText;
    this.noNoteText = noNoteText;
    this.noteDetailsText = noteDetailsText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the ScrollView root is returned rather than the parent;
    // parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_customer_details, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Falling out of this block happens only through a break, so id then holds the ID whose lookup
    // returned null.
    missingId: {
      // Order matters for the error message: with containerAddress and tvNotes both absent, the
      // exception names containerAddress because it is checked first.
      id = R.id.containerAddress;
      LinearLayout containerAddress = rootView.findViewById(id);
      if (containerAddress == null) {
        break missingId;
      }

      id = R.id.containerAppointment;
      RelativeLayout containerAppointment = rootView.findViewById(id);
      if (containerAppointment == null) {
        break missingId;
      }

      id = R.id.containerCustomerDoc;
      RelativeLayout containerCustomerDoc = rootView.findViewById(id);
      if (containerCustomerDoc == null) {
        break missingId;
      }

      id = R.id.containerEmail;
      LinearLayout containerEmail = rootView.findViewById(id);
      if (containerEmail == null) {
        break missingId;
      }

      id = R.id.containerEvents;
      RelativeLayout containerEvents = rootView.findViewById(id);
      if (containerEvents == null) {
        break missingId;
      }

      id = R.id.containerLeads;
      RelativeLayout containerLeads = rootView.findViewById(id);
      if (containerLeads == null) {
        break missingId;
      }

      id = R.id.containerPersonal;
      RelativeLayout containerPersonal = rootView.findViewById(id);
      if (containerPersonal == null) {
        break missingId;
      }

      id = R.id.containerPhoneNumber;
      LinearLayout containerPhoneNumber = rootView.findViewById(id);
      if (containerPhoneNumber == null) {
        break missingId;
      }

      id = R.id.customerHeader;
      ConstraintLayout customerHeader = rootView.findViewById(id);
      if (customerHeader == null) {
        break missingId;
      }

      // The ID names, not the field names, drive these lookups: ivCustomer fills customerAvatar,
      // ivNoData fills noDataIcon, and ivTimer fills timerIcon.
      id = R.id.ivCustomer;
      ImageView customerAvatar = rootView.findViewById(id);
      if (customerAvatar == null) {
        break missingId;
      }

      id = R.id.ivNoData;
      ImageView noDataIcon = rootView.findViewById(id);
      if (noDataIcon == null) {
        break missingId;
      }

      id = R.id.ivTimer;
      ImageView timerIcon = rootView.findViewById(id);
      if (timerIcon == null) {
        break missingId;
      }

      id = R.id.noteContainer;
      RelativeLayout noteContainer = rootView.findViewById(id);
      if (noteContainer == null) {
        break missingId;
      }

      // Required but not stored: a layout without progressCustomerDetails fails bind, yet the
      // binding exposes no field for it.
      id = R.id.progressCustomerDetails;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvCustomerDocs;
      RecyclerView customerDocsList = rootView.findViewById(id);
      if (customerDocsList == null) {
        break missingId;
      }

      id = R.id.rvCustomerNotes;
      RecyclerView customerNotesList = rootView.findViewById(id);
      if (customerNotesList == null) {
        break missingId;
      }

      id = R.id.rvLeadList;
      RecyclerView leadList = rootView.findViewById(id);
      if (leadList == null) {
        break missingId;
      }

      // The same holds for this ID and for tvAppointmentDetails, tvDocDetails, tvNotes and
      // tvPersonalDetails: each is checked here, passed to the constructor, and dropped.
      id = R.id.textView15;
      TextView textView15 = rootView.findViewById(id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.tvAddADoc;
      TextView addDocText = rootView.findViewById(id);
      if (addDocText == null) {
        break missingId;
      }

      id = R.id.tvAddANote;
      TextView addNoteText = rootView.findViewById(id);
      if (addNoteText == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView addressText = rootView.findViewById(id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.tvAppointmentDetails;
      TextView appointmentDetailsText = rootView.findViewById(id);
      if (appointmentDetailsText == null) {
        break missingId;
      }

      id = R.id.tvAppointmentStatus;
      TextView appointmentStatusText = rootView.findViewById(id);
      if (appointmentStatusText == null) {
        break missingId;
      }

      id = R.id.tvAppointmentTime;
      TextView appointmentTimeText = rootView.findViewById(id);
      if (appointmentTimeText == null) {
        break missingId;
      }

      id = R.id.tvCreateNewLead;
      TextView createNewLeadText = rootView.findViewById(id);
      if (createNewLeadText == null) {
        break missingId;
      }

      id = R.id.tvCustomerAddress;
      TextView customerAddressText = rootView.findViewById(id);
      if (customerAddressText == null) {
        break missingId;
      }

      id = R.id.tvCustomerEmail;
      TextView customerEmailText = rootView.findViewById(id);
      if (customerEmailText == null) {
        break missingId;
      }

      id = R.id.tvCustomerName;
      TextView customerNameText = rootView.findViewById(id);
      if (customerNameText == null) {
        break missingId;
      }

      id = R.id.tvCustomerNumber;
      TextView customerNumberText = rootView.findViewById(id);
      if (customerNumberText == null) {
        break missingId;
      }

      id = R.id.tvDocDetails;
      TextView docDetailsText = rootView.findViewById(id);
      if (docDetailsText == null) {
        break missingId;
      }

      id = R.id.tvEntityName;
      TextView entityNameText = rootView.findViewById(id);
      if (entityNameText == null) {
        break missingId;
      }

      id = R.id.tvEntityType;
      TextView entityTypeText = rootView.findViewById(id);
      if (entityTypeText == null) {
        break missingId;
      }

      id = R.id.tvNoDoc;
      TextView noDocText = rootView.findViewById(id);
      if (noDocText == null) {
        break missingId;
      }

      id = R.id.tvNoEvent;
      TextView noEventText = rootView.findViewById(id);
      if (noEventText == null) {
        break missingId;
      }

      id = R.id.tvNoLeads;
      TextView noLeadsText = rootView.findViewById(id);
      if (noLeadsText == null) {
        break missingId;
      }

      id = R.id.tvNoNote;
      TextView noNoteText = rootView.findViewById(id);
      if (noNoteText == null) {
        break missingId;
      }

      id = R.id.tvNoteDetails;
      TextView noteDetailsText = rootView.findViewById(id);
      if (noteDetailsText == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView notesText = rootView.findViewById(id);
      if (notesText == null) {
        break missingId;
      }

      id = R.id.tvPersonalDetails;
      TextView personalDetailsText = rootView.findViewById(id);
      if (personalDetailsText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView. Argument order must
      // mirror the constructor, since many arguments share the TextView or RelativeLayout type and
      // a swap would still compile.
      return new ActivityCustomerDetailsBinding((ScrollView) rootView, containerAddress,
          containerAppointment, containerCustomerDoc, containerEmail, containerEvents,
          containerLeads, containerPersonal, containerPhoneNumber, customerHeader, customerAvatar,
          noDataIcon, timerIcon, noteContainer, progressBar, customerDocsList, customerNotesList,
          leadList, textView15, addDocText, addNoteText, addressText, appointmentDetailsText,
          appointmentStatusText, appointmentTimeText, createNewLeadText, customerAddressText,
          customerEmailText, customerNameText, customerNumberText, docDetailsText, entityNameText,
          entityTypeText, noDocText, noEventText, noLeadsText, noNoteText, noteDetailsText,
          notesText, personalDetailsText);
    }
    // getResourceName expands the int ID into package:type/entry form, so a missing
    // tvPersonalDetails yields a message ending in id/tvPersonalDetails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
