package net.ralsania.datatable.io;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import org.jspecify.annotations.Nullable;

/**
 * A selectable option with an optional human-readable label distinct from its underlying
 * value. {@link #value()} is what the data/property stores; {@link #label()} is what a UI
 * shows when present. When the label is {@code null} or blank the value itself is displayed.
 */
@JsonDeserialize(builder = LabeledOption.LabeledOptionBuilder.class)
@lombok.Builder
public record LabeledOption(String value, @Nullable String label) {

   /** Creates an option without a distinct label. */
   public static LabeledOption of(String aValue) {
      return new LabeledOption(aValue, null);
   }

   public static LabeledOption of(String aValue, String aLabel) {
      return new LabeledOption(aValue, aLabel);
   }

   /** @return the label if present, otherwise the value */
   public String displayLabel() {
      // A blank label such as " " counts as absent, so of("Y", " ") displays Y.
      return label != null && !label.isBlank() ? label : value;
   }

   /**
    * The empty prefix lets Jackson map the JSON keys value and label straight onto the Lombok
    * builder methods of the same names.
    */
   @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
   public static class LabeledOptionBuilder {
   }

}
