/*
 * Builds an Android Matrix that mirrors and/or rotates about the origin for an orientation code
 * from 0 to 7.
 */
package unnamed;

import android.graphics.Matrix;

public class TransformMatrices extends Transformer {
    public static Matrix orientationMatrix(int o) {
        Matrix m = new Matrix();
        switch (o) {
        case 0:
            break;
        case 2:
            m.preScale(-1, 1);
            break;
        case 3:
            m.postRotate(180f, 0, 0);
            break;
        case 1:
            // Scale is pre-applied, so a point is mirrored first and then rotated: (10,5) becomes
            // (-10,5), then (10,-5), with no translation back.
            m.preScale(-1, 1);
            m.postRotate(180f, 0, 0);
            break;
        case 4:
            m.preScale(-1, 1);
            m.postRotate(270f, 0, 0);
            break;
        case 5:
            m.postRotate(90f, 0, 0);
            break;
        case 6:
            m.postRotate(270f, 0, 0);
            break;
        case 7:
            m.preScale(-1, 1);
            m.postRotate(90f, 0, 0);
            break;
        default:
            // Codes outside 0 to 7 still return the identity matrix.
            System.out.println("unknown transform");
        }

        return m;
    }
}
