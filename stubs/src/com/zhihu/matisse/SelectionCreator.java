/*
 * Stand-in for Zhihu Matisse's SelectionCreator (not served by Maven): the chain the app configures.
 * forResult starts Android's own picker with startActivityForResult: ACTION_PICK on the MediaStore
 * images collection for image types (so the Uris answer MediaStore queries, as Matisse's do), else
 * ACTION_GET_CONTENT; several items when maxSelectable > 1. The look-and-feel options have nothing
 * to act on.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        boolean allImages = true;
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeTypeName;
            allImages &= type.mimeTypeName.startsWith("image/");
        }
        Intent intent;
        if (allImages) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
