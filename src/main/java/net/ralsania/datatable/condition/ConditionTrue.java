/*
 * A condition with no columns that ConditionSupport.applies always accepts; the private
 * constructor keeps TRUE as its shared instance, and negating it gives ConditionFalse.FALSE.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class ConditionTrue implements ICondition {

  public static final ConditionTrue TRUE = new ConditionTrue();

  private ConditionTrue() {
  }

  /**
   * Jackson uses this creator, so deserializing yields the shared TRUE instead of a new object.
   */
  @JsonCreator
  @SuppressWarnings("unused")
  private static ConditionTrue getInstance() {
    return TRUE;
  }

  @Override
  @JsonIgnore
  public Collection<String> getColumns() {
    // No columns, so ConditionSupport.isRealCondition reports it as not a real condition.
    return Collections.emptyList();
  }

  @Override
  @JsonIgnore
  public ICondition negate() {
    return ConditionFalse.FALSE;
  }

  @Override
  public String toString() {
    return "TRUE";
  }
}
