package com.ixletra.to.pdf.trial;

import com.ixletra.to.pdf.trial.upload.UploadFile;

public class DocumentListItem extends UploadFile {

    public DocumentListItem(long id, String path, String name) {
        // A list entry is an UploadFile whose last constructor argument is always 0.
        super(id, path, name, 0);
    }

}
