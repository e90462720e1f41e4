package com.selnorio.print;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class AtDocumentPrinter$1 {
  }
