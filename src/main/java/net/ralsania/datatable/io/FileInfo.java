package net.ralsania.datatable.io;

/**
 * A kind of file: a description and the file extension.
 *
 * @param description what kind of file it is, e.g. "Comma separated values"
 * @param fileExtension the extension without the dot, e.g. "csv"
 */
public record FileInfo(String description, String fileExtension) {

	public String getFileExtension() {
		return fileExtension;
	}
}
