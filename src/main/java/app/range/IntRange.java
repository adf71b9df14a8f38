/*
 * An inclusive integer range built on IntProgression, giving membership, equality, hashing and
 * text based only on its first and last bounds.
 */
package app.range;

public final class IntRange extends IntProgression {

    public boolean contains(int value){
        // Checks only the bounds and ignores step.
        return first <= value && value <= last;
    }

    public boolean equals(Object obj){
        if (obj instanceof IntRange){
            // Any two empty ranges are equal whatever their bounds, which matches hashCode
            // returning -1 for every empty range.
            if (isEmpty() && ((IntRange) obj).isEmpty()){
                return true;
            } else {
                IntRange other = (IntRange) obj;
                if (first == other.first && last == other.last){
                    return true;
                } else return false;
            }

        } return false;
    }

    public int hashCode(){
        if (isEmpty()){
            return -1;
        } else return 31*first+last;
    }

    public static final IntRange EMPTY = new IntRange(1, 0, 1);
    public boolean isEmpty(){
        return first>last;
    }

    /**
     * Prints the bounds only, as in 1..5, without the step.
     */
    public String toString(){
        return first+".."+last;
    }

    public IntRange(int start, int endInclusive, int step){
        super(start, endInclusive, step);
    }
}
