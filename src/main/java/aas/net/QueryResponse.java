/*
 * Holds query fields; getResultCode gives 1 for subcode 4, otherwise aasGuide.
 */
package aas.net;

public final class QueryResponse extends ApiResult {
    public int aasGuide;
    public int ageRange;

    public final int getResultCode() {
        if(subcode == 4) return 1;
        return aasGuide;
    }
}
