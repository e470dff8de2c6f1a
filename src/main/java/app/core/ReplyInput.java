/*
 * Describes a reply field for a notification action and converts it to the platform RemoteInput.
 * Builder collects the values and ReplyInput stores them. fromCompat copies them into a
 * RemoteInput.Builder and applies data types only on API 26 and later, and edit-choices mode only
 * on API 29 and later. The Api*Impl classes wrap RemoteInput calls, so version-specific methods
 * stay in separate classes.
 */
package app.core;

import android.app.RemoteInput;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ReplyInput {
   public final boolean allowFreeFormInput;
   public final Set allowedDataTypes;
   public final CharSequence[] choices;
   public final int editChoicesMode;
   public final Bundle extras;
   public final CharSequence label;
   public final String resultKey;

   /**
    * Edit-choices mode 2 is accepted only when free-form input is allowed. The check runs after
    * all fields are set.
    */
   public ReplyInput(
      String resultKey, CharSequence label, CharSequence[] choices, boolean allowFreeFormInput, int editChoicesMode, Bundle extras, Set allowedDataTypes
   ) {
      this.resultKey = resultKey;
      this.label = label;
      this.choices = choices;
      this.allowFreeFormInput = allowFreeFormInput;
      this.editChoicesMode = editChoicesMode;
      this.extras = extras;
      this.allowedDataTypes = allowedDataTypes;
      if (this.getEditChoicesMode() == 2 && !this.getAllowFreeFormInput()) {
         throw new IllegalArgumentException("setEditChoicesBeforeSending requires setAllowFreeFormInput");
      }
   }

   public static RemoteInput toRemoteInput(ReplyInput input) {
      return Api20Impl.fromCompat(input);
   }

   /**
    * A null array gives null. Otherwise each entry is converted in order into an array of the same
    * length.
    */
   public static RemoteInput[] toRemoteInputs(ReplyInput[] inputs) {
      if (inputs == null) {
         return null;
      } else {
         RemoteInput[] remoteInputs = new RemoteInput[inputs.length];

         for (int i = 0; i < inputs.length; i++) {
            remoteInputs[i] = toRemoteInput(inputs[i]);
         }

         return remoteInputs;
      }
   }

   public static Bundle getResultsFromIntent(Intent intent) {
      return Api20Impl.getResultsFromIntent(intent);
   }

   public boolean getAllowFreeFormInput() {
      return this.allowFreeFormInput;
   }

   public Set getAllowedDataTypes() {
      return this.allowedDataTypes;
   }

   public CharSequence[] getChoices() {
      return this.choices;
   }

   public int getEditChoicesMode() {
      return this.editChoicesMode;
   }

   public Bundle getExtras() {
      return this.extras;
   }

   public CharSequence getLabel() {
      return this.label;
   }

   public String getResultKey() {
      return this.resultKey;
   }

   /**
    * Data-only means no free-form text, no choices, and a non-empty set of data types. For
    * example, free-form false, choices null and types {"image/png"} give true. An empty types set
    * gives false.
    */
   public boolean isDataOnly() {
      boolean freeForm = this.getAllowFreeFormInput();
      boolean dataOnly = true;
      if (freeForm || this.getChoices() != null && this.getChoices().length != 0 || this.getAllowedDataTypes() == null || this.getAllowedDataTypes().isEmpty()) {
         dataOnly = false;
      }

      return dataOnly;
   }

   public abstract static class Api26Impl {
      public static void addDataResultToIntent(ReplyInput input, Intent intent, Map<String, Uri> results) {
         RemoteInput.addDataResultToIntent(ReplyInput.toRemoteInput(input), intent, results);
      }

      public static Set<String> getAllowedDataTypes(Object remoteInput) {
         return ((RemoteInput) remoteInput).getAllowedDataTypes();
      }

      public static Map<String, Uri> getDataResultsFromIntent(Intent intent, String key) {
         return RemoteInput.getDataResultsFromIntent(intent, key);
      }

      public static RemoteInput.Builder setAllowDataType(RemoteInput.Builder builder, String mimeType, boolean doAllow) {
         return builder.setAllowDataType(mimeType, doAllow);
      }
   }

   public abstract static class Api20Impl {
      public static void addResultsToIntent(Object remoteInputs, Intent intent, Bundle results) {
         RemoteInput.addResultsToIntent((RemoteInput[]) remoteInputs, intent, results);
      }

      public static RemoteInput fromCompat(ReplyInput input) {
         // Every field except data types and edit-choices mode is copied regardless of API level.
         RemoteInput.Builder builder = new RemoteInput.Builder(input.getResultKey()).setLabel(input.getLabel()).setChoices(input.getChoices())
            .setAllowFreeFormInput(input.getAllowFreeFormInput()).addExtras(input.getExtras());
         if (Build.VERSION.SDK_INT >= 26) {
            Set dataTypes = input.getAllowedDataTypes();
            if (dataTypes != null) {
               for (String dataType : (Set<String>) dataTypes) {
                  Api26Impl.setAllowDataType(builder, dataType, true);
               }
            }
         }
         if (Build.VERSION.SDK_INT >= 29) {
            Api29Impl.setEditChoicesBeforeSending(builder, input.getEditChoicesMode());
         }
         return builder.build();
      }

      public static Bundle getResultsFromIntent(Intent intent) {
         return RemoteInput.getResultsFromIntent(intent);
      }
   }

   public abstract static class Api29Impl {
      public static int getEditChoicesBeforeSending(Object remoteInput) {
         return ((RemoteInput) remoteInput).getEditChoicesBeforeSending();
      }

      public static RemoteInput.Builder setEditChoicesBeforeSending(RemoteInput.Builder builder, int editChoicesMode) {
         return builder.setEditChoicesBeforeSending(editChoicesMode);
      }
   }

   /**
    * Defaults are free-form input on, edit-choices mode 0, and an empty data-type set and extras
    * bundle. Only setLabel is offered as a setter.
    */
   public static final class Builder {
      public CharSequence label;
      public CharSequence[] choices;
      /**
       * build passes this set and the extras bundle by reference. Changes made to them after build
       * also show in the built ReplyInput.
       */
      public final Set allowedDataTypes = new HashSet<>();
      public final Bundle extras = new Bundle();
      public boolean allowFreeFormInput = true;
      public int editChoicesMode = 0;
      public final String resultKey;

      public Builder(String resultKey) {
         // A null result key fails here, before any ReplyInput exists.
         if (resultKey == null) {
            throw new IllegalArgumentException("Result key can't be null");
         }
         this.resultKey = resultKey;
      }

      public ReplyInput build() {
         return new ReplyInput(resultKey, label, choices, allowFreeFormInput, editChoicesMode, extras, allowedDataTypes);
      }

      public Builder setLabel(CharSequence label) {
         this.label = label;
         return this;
      }
   }
}
