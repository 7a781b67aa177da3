package net.ralsania.datatable.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cross-cutting configuration properties that apply to every provider kind. They are added
 * to every provider's property list, but are removed from a table's set-up entry.
 *
 * <p>Currently the only member is {@link #APPLY_PROPOSED_ORDER}: sort the table by its
 * proposed order when the table is opened for display.
 */
public final class GlobalProperties {

   /**
    * Name of the property that toggles sorting the table by its proposed order on
    * opening.
    */
   public static final String APPLY_PROPOSED_ORDER = "applyProposedOrder";

   /**
    * This single shared instance is what withGlobals appends to a provider's property list.
    */
   private static final Property APPLY_PROPOSED_ORDER_PROPERTY = Property.forBoolean(
         APPLY_PROPOSED_ORDER,
         "Sort the table by its proposed order when opening it for display.", true);

   private GlobalProperties() {
      // do not instantiate
   }

   /** True if {@code aName} is one of the cross-cutting global properties. */
   public static boolean isGlobal(String aName) {
      // Names match exactly and case-sensitively, so "applyproposedorder" is not treated as
      // global.
      return APPLY_PROPOSED_ORDER.equals(aName);
   }

   /** True if {@code aProperty} is one of the cross-cutting global properties. */
   public static boolean isGlobal(Property aProperty) {
      // A null property is never global.
      return aProperty != null && isGlobal(aProperty.name());
   }

   /**
    * Return {@code aBase} plus the global property if no global property is already present
    * (by name).
    */
   public static List<Property> withGlobals(List<Property> aBase) {
      // The input is copied so the caller's list is never modified. A null base counts as empty.
      List<Property> out = new ArrayList<>(aBase != null ? aBase : List.of());
      // The property is appended only when no global is present by name, so a second call adds no
      // duplicate.
      if (out.stream().noneMatch(p -> isGlobal(p.name()))) {
         out.add(APPLY_PROPOSED_ORDER_PROPERTY);
      }
      return out;
   }

   /**
    * Return a copy of {@code aProperties} without the global properties.
    */
   public static Map<Property, String> strip(Map<Property, String> aProperties) {
      // LinkedHashMap keeps the input's entry order. A null input gives an empty map.
      Map<Property, String> out = new LinkedHashMap<>();
      if (aProperties != null) {
         for (Map.Entry<Property, String> e : aProperties.entrySet()) {
            if (!isGlobal(e.getKey())) {
               out.put(e.getKey(), e.getValue());
            }
         }
      }
      return out;
   }

   /**
    * True if {@code aProperties} has the global enabled ({@code "true"}).
    */
   public static boolean isApplyProposedOrder(Map<Property, String> aProperties) {
      if (aProperties == null) {
         return false;
      }
      for (Map.Entry<Property, String> e : aProperties.entrySet()) {
         // Only the first entry with this name decides. Boolean.parseBoolean treats anything but a
         // case-insensitive "true" as false, and a missing entry also gives false.
         if (APPLY_PROPOSED_ORDER.equals(e.getKey().name())) {
            return Boolean.parseBoolean(e.getValue());
         }
      }
      return false;
   }

}
