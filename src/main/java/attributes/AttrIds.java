/*
 * Two static integer arrays of attribute identifiers, kept as shared constants.
 */
package attributes;

public abstract class AttrIds
{
    public static final int[] pairAttrs = { 2130969197, 2130969600 };
    public static final int[] itemAttrs = {16842931, 2130969209, 2130969210, 2130969211, 2130969260, 2130969270, 2130969271 };
}
