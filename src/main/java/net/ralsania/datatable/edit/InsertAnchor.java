package net.ralsania.datatable.edit;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.NonNull;

/**
 * Where an inserted group sits relative to the view's columns: before a source column
 * (by its source column index), before a synthetic column (by its synthetic name), or at
 * the end. Serialized polymorphically by its "kind" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "kind")
@JsonSubTypes({
	// These "kind" names are written into stored JSON, so renaming one breaks reading existing
	// data. A new anchor record must be added both here and to permits. SourceCol indexes the
	// source's DataTableMeta columns, not view positions.
	@JsonSubTypes.Type(name = "source", value = InsertAnchor.SourceCol.class),
	@JsonSubTypes.Type(name = "synthetic", value = InsertAnchor.SyntheticCol.class),
	@JsonSubTypes.Type(name = "end", value = InsertAnchor.End.class)
})
public sealed interface InsertAnchor permits InsertAnchor.SourceCol, InsertAnchor.SyntheticCol, InsertAnchor.End
{

	/** Before the source column at {@code sourceColumnIndex} of the source's {@code DataTableMeta}. */
	public record SourceCol(int sourceColumnIndex) implements InsertAnchor
	{
	}

	/** Before the synthetic column whose synthetic name is {@code syntheticName}. */
	public record SyntheticCol(@NonNull String syntheticName) implements InsertAnchor
	{
	}

	/** At the end — every other column precedes it. */
	public record End() implements InsertAnchor
	{
	}
}
