package net.ralsania.datatable.io;

/**
 * Type of a property for example used in the <em>properties editor</em>.
 *
 *
 */
public enum PropertyType {
   /**
    * A string type.
    */
   STRING,
   /**
    * An integer type.
    */
   INTEGER,
   /**
    * A number type, e.g. an integer or a decimal.
    */
   NUMBER,
   /**
    * A boolean type.
    */
   BOOLEAN,
   /**
    * A type where one of the descriptions of the property can be selected.
    */
   ONE_OF,
   /**
    * A type where some of the descriptions of the property can be selected.
    */
   SOME_OF,
   /**
    * A type with which any of the descriptions of the property can be combined.
    */
   ANY_OF,
   /**
    * A type representing a file.
    */
   FILE,
   /**
    * A type representing a directory.
    */
   DIRECTORY,
   /**
    * A type representing a password.
    */
   PASSWORD,
   /**
    * A type representing multiple files.
    */
   FILES,
   /**
    * A type where some or all of the descriptions of the property can be selected.
    */
   SOME_OR_ALL_OF,
   /**
    * New constants go above this line. Appending them at the end keeps the ordinals of the
    * existing constants unchanged.
    */
   ;
}
