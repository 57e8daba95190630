/*
 * An upload entry whose type is fixed to TYPE_DOC.
 */
package com.ixletra.to.pdf.trial;

import com.ixletra.to.pdf.trial.upload.UploadFile;

public class DocumentListItem extends UploadFile {

    public DocumentListItem(long id, String path, String name) {
        super(id, path, name, TYPE_DOC);
    }

}
