/*
 * Holds fixed integer tables: scalar position constants, and arrays of integer ids whose elements
 * those positions select. The scalar fields are compile-time constants, so javac copies each value
 * into every class that reads it; editing one here changes nothing for a reader until that reader
 * is recompiled too. The arrays are blank finals that the static block fills once during class
 * initialization. Reading only a compile-time constant does not trigger that initialization, while
 * the first read of any STYLEABLE field does. No code here ties a position to a particular array,
 * so each pairing holds only because the values were matched by hand.
 */
package app.res;

// Styled-attribute id arrays and the indices of single attributes within them.
public abstract class ResourceIds {
    /**
     * Positions count from zero, so 32 selects the thirty-third element and fits only an array
     * with at least 33 entries. Against a shorter one, such as the 29-entry STYLEABLE_a, the read
     * throws ArrayIndexOutOfBoundsException instead of returning a value.
     */
    public static final int INDEX_A0 = 32;
    public static final int INDEX_A1 = 1;
    public static final int INDEX_A2 = 4;
    public static final int INDEX_A5 = 10;
    public static final int INDEX_A6 = 46;
    public static final int INDEX_B0 = 33;
    public static final int INDEX_B1 = 2;
    public static final int INDEX_B2 = 6;
    /**
     * Equal values are common here: this 0 is shared with INDEX_E3, INDEX_E5, INDEX_G2, INDEX_K0
     * and many more, so equal values alone do not show that two names belong to the same array.
     */
    public static final int INDEX_B4 = 0;
    /**
     * Uppercase names ending in 5 step by two here: INDEX_A5 is 10, this is 12 and INDEX_C5 is 14.
     * INDEX_S5 is also 12 and INDEX_U5 is also 14, so names ending in 5 collide in pairs at both
     * values.
     */
    public static final int INDEX_B5 = 12;
    public static final int INDEX_B6 = 47;
    public static final int INDEX_C0 = 34;
    public static final int INDEX_C2 = 7;
    public static final int INDEX_C4 = 1;
    public static final int INDEX_C5 = 14;
    public static final int INDEX_C6 = 48;
    public static final int INDEX_D0 = 35;
    public static final int INDEX_D2 = 8;
    public static final int INDEX_D4 = 2;
    public static final int INDEX_D6 = 49;
    public static final int INDEX_E0 = 36;
    public static final int INDEX_E2 = 9;
    /**
     * From here the uppercase names ending in 3 rise by exactly one per letter, E3 through Z3
     * covering 0 to 21 with no gap. Lowercase names ending in 3 restart at 0 several times (a3,
     * d3, h3, m3), so the digit alone does not form one sequence.
     */
    public static final int INDEX_E3 = 0;
    public static final int INDEX_E4 = 3;
    public static final int INDEX_E5 = 0;
    public static final int INDEX_E6 = 50;
    public static final int INDEX_F0 = 37;
    public static final int INDEX_F3 = 1;
    public static final int INDEX_F4 = 4;
    public static final int INDEX_F6 = 51;
    /**
     * Among names ending in 0, values climb by one from INDEX_A0 at 32 to INDEX_F0 at 37, then
     * this jumps to 39; no constant in the file holds 38 except INDEX_s6. Renumbering to close the
     * step would change which element every reader of this name gets.
     */
    public static final int INDEX_G0 = 39;
    public static final int INDEX_G2 = 0;
    public static final int INDEX_G3 = 2;
    public static final int INDEX_G4 = 5;
    public static final int INDEX_G5 = 0;
    public static final int INDEX_G6 = 52;
    public static final int INDEX_H0 = 40;
    public static final int INDEX_H2 = 1;
    public static final int INDEX_H3 = 3;
    public static final int INDEX_H4 = 6;
    public static final int INDEX_H5 = 1;
    public static final int INDEX_H6 = 53;
    public static final int INDEX_I0 = 41;
    public static final int INDEX_I2 = 2;
    public static final int INDEX_I3 = 4;
    public static final int INDEX_I4 = 7;
    public static final int INDEX_I5 = 2;
    public static final int INDEX_I6 = 54;
    public static final int INDEX_J2 = 3;
    public static final int INDEX_J3 = 5;
    public static final int INDEX_J4 = 8;
    public static final int INDEX_J5 = 3;
    public static final int INDEX_J6 = 55;
    /**
     * Names ending in 0 run from K0 to Q0 over 0 to 6, but T0, W0 and X0 also restart at 0 or 1.
     * The suffix therefore does not mark a single counting run.
     */
    public static final int INDEX_K0 = 0;
    public static final int INDEX_K2 = 4;
    public static final int INDEX_K3 = 6;
    public static final int INDEX_K4 = 9;
    public static final int INDEX_K5 = 4;
    public static final int INDEX_K6 = 56;
    public static final int INDEX_L0 = 1;
    public static final int INDEX_L2 = 5;
    public static final int INDEX_L3 = 7;
    public static final int INDEX_L5 = 5;
    /**
     * The run ending in 6 goes from INDEX_K6 at 56 straight to this 59, leaving 57 and 58 with no
     * name, and then climbs by one through INDEX_R6.
     */
    public static final int INDEX_L6 = 59;
    public static final int INDEX_M0 = 2;
    public static final int INDEX_M2 = 6;
    public static final int INDEX_M3 = 8;
    public static final int INDEX_M4 = 0;
    public static final int INDEX_M5 = 6;
    public static final int INDEX_M6 = 60;
    public static final int INDEX_N0 = 3;
    public static final int INDEX_N2 = 7;
    public static final int INDEX_N3 = 9;
    public static final int INDEX_N4 = 1;
    public static final int INDEX_N5 = 7;
    public static final int INDEX_N6 = 61;
    public static final int INDEX_O0 = 4;
    public static final int INDEX_O2 = 8;
    public static final int INDEX_O3 = 10;
    public static final int INDEX_O4 = 2;
    public static final int INDEX_O5 = 8;
    public static final int INDEX_O6 = 62;
    public static final int INDEX_P0 = 5;
    public static final int INDEX_P2 = 9;
    public static final int INDEX_P3 = 11;
    public static final int INDEX_P4 = 3;
    public static final int INDEX_P5 = 9;
    public static final int INDEX_P6 = 63;
    public static final int INDEX_Q0 = 6;
    public static final int INDEX_Q3 = 12;
    public static final int INDEX_Q4 = 4;
    public static final int INDEX_Q5 = 10;
    public static final int INDEX_Q6 = 64;
    public static final int INDEX_R3 = 13;
    public static final int INDEX_R4 = 5;
    public static final int INDEX_R5 = 11;
    public static final int INDEX_R6 = 65;
    public static final int INDEX_S2 = 0;
    public static final int INDEX_S3 = 14;
    public static final int INDEX_S4 = 6;
    public static final int INDEX_S5 = 12;
    /**
     * 66 is the largest position in the file and fits only an array of at least 67 entries.
     * STYLEABLE_F5 has exactly 67, so for it 66 is the last valid position.
     */
    public static final int INDEX_S6 = 66;
    public static final int INDEX_T0 = 0;
    public static final int INDEX_T2 = 1;
    public static final int INDEX_T3 = 15;
    /**
     * After INDEX_S4 at 6 this skips to 9, a value INDEX_K4 also holds, so two names ending in 4
     * land on the same position.
     */
    public static final int INDEX_T4 = 9;
    public static final int INDEX_T5 = 13;
    public static final int INDEX_U0 = 1;
    public static final int INDEX_U2 = 2;
    public static final int INDEX_U3 = 16;
    public static final int INDEX_U4 = 10;
    public static final int INDEX_U5 = 14;
    /**
     * The names ending in 6 start over here at 0 and reach 2 at INDEX_W6. Values 3 through 19 then
     * have no name ending in 6 until INDEX_a6 resumes at 20.
     */
    public static final int INDEX_U6 = 0;
    public static final int INDEX_V1 = 0;
    public static final int INDEX_V3 = 17;
    public static final int INDEX_V5 = 15;
    public static final int INDEX_V6 = 1;
    public static final int INDEX_W0 = 0;
    public static final int INDEX_W1 = 1;
    public static final int INDEX_W3 = 18;
    public static final int INDEX_W5 = 16;
    public static final int INDEX_W6 = 2;
    public static final int INDEX_X0 = 1;
    public static final int INDEX_X1 = 2;
    public static final int INDEX_X2 = 0;
    public static final int INDEX_X3 = 19;
    public static final int INDEX_X5 = 17;
    public static final int INDEX_Y0 = 2;
    public static final int INDEX_Y2 = 1;
    public static final int INDEX_Y3 = 20;
    public static final int INDEX_Y4 = 0;
    public static final int INDEX_Y5 = 18;
    public static final int INDEX_Z1 = 0;
    public static final int INDEX_Z3 = 21;
    public static final int INDEX_Z4 = 1;
    public static final int INDEX_Z5 = 19;
    /**
     * This 6 equals INDEX_Q0. The next name, INDEX_b0, continues at 7, up to INDEX_z0 at 31 and
     * INDEX_A0 at 32, so two names ending in 0 point at the same position. Renumbering either one
     * alone would split them.
     */
    public static final int INDEX_a0 = 6;
    public static final int INDEX_a2 = 1;
    public static final int INDEX_a3 = 0;
    /**
     * This 22 follows straight on from INDEX_Z3 at 21, and b4 to f4 continue to 27, while INDEX_B4
     * to INDEX_K4 count 0 to 9 on their own. Grouping constants by their trailing digit therefore
     * does not keep consecutive positions together.
     */
    public static final int INDEX_a4 = 22;
    public static final int INDEX_a5 = 2;
    public static final int INDEX_a6 = 20;
    public static final int INDEX_b0 = 7;
    public static final int INDEX_b2 = 2;
    public static final int INDEX_b3 = 1;
    public static final int INDEX_b4 = 23;
    public static final int INDEX_b5 = 3;
    public static final int INDEX_b6 = 21;
    public static final int INDEX_c0 = 8;
    public static final int INDEX_c2 = 3;
    public static final int INDEX_c4 = 24;
    public static final int INDEX_c5 = 4;
    public static final int INDEX_c6 = 22;
    public static final int INDEX_d0 = 9;
    public static final int INDEX_d2 = 4;
    public static final int INDEX_d3 = 0;
    public static final int INDEX_d4 = 25;
    public static final int INDEX_d5 = 5;
    public static final int INDEX_d6 = 23;
    public static final int INDEX_e0 = 10;
    public static final int INDEX_e2 = 5;
    public static final int INDEX_e3 = 1;
    public static final int INDEX_e4 = 26;
    public static final int INDEX_e5 = 6;
    public static final int INDEX_e6 = 24;
    public static final int INDEX_f0 = 11;
    public static final int INDEX_f2 = 6;
    public static final int INDEX_f3 = 2;
    public static final int INDEX_f4 = 27;
    public static final int INDEX_f5 = 7;
    public static final int INDEX_f6 = 25;
    public static final int INDEX_g0 = 12;
    public static final int INDEX_g2 = 7;
    /**
     * After INDEX_f4 at 27 this jumps to 30, so 28 and 29 have no name ending in 4. INDEX_h4 to
     * INDEX_k4 then continue by one to 34, and this run's 32 (INDEX_i4) equals INDEX_A0.
     */
    public static final int INDEX_g4 = 30;
    public static final int INDEX_g6 = 26;
    public static final int INDEX_h0 = 13;
    public static final int INDEX_h2 = 8;
    public static final int INDEX_h3 = 0;
    public static final int INDEX_h4 = 31;
    public static final int INDEX_h6 = 27;
    public static final int INDEX_i0 = 14;
    public static final int INDEX_i2 = 9;
    public static final int INDEX_i3 = 1;
    public static final int INDEX_i4 = 32;
    public static final int INDEX_i6 = 28;
    public static final int INDEX_j0 = 15;
    public static final int INDEX_j2 = 10;
    public static final int INDEX_j3 = 2;
    public static final int INDEX_j4 = 33;
    public static final int INDEX_j6 = 29;
    public static final int INDEX_k0 = 16;
    public static final int INDEX_k2 = 11;
    public static final int INDEX_k4 = 34;
    public static final int INDEX_k6 = 30;
    public static final int INDEX_l0 = 17;
    public static final int INDEX_l2 = 12;
    public static final int INDEX_l6 = 31;
    public static final int INDEX_m0 = 18;
    public static final int INDEX_m2 = 13;
    public static final int INDEX_m3 = 0;
    public static final int INDEX_m6 = 32;
    public static final int INDEX_n0 = 19;
    public static final int INDEX_n2 = 14;
    public static final int INDEX_n3 = 1;
    public static final int INDEX_n6 = 33;
    public static final int INDEX_o0 = 20;
    public static final int INDEX_o1 = 0;
    public static final int INDEX_o2 = 15;
    public static final int INDEX_o3 = 2;
    public static final int INDEX_o6 = 34;
    public static final int INDEX_p0 = 21;
    public static final int INDEX_p1 = 1;
    public static final int INDEX_p2 = 16;
    public static final int INDEX_p3 = 3;
    public static final int INDEX_p6 = 35;
    public static final int INDEX_q0 = 22;
    /**
     * Lowercase names ending in 2 climb by one from INDEX_a2 at 1 to INDEX_p2 at 16; this one
     * resumes at 19, leaving 17 and 18 unnamed, and INDEX_r2 follows at 20.
     */
    public static final int INDEX_q2 = 19;
    public static final int INDEX_q3 = 4;
    public static final int INDEX_q5 = 0;
    public static final int INDEX_q6 = 36;
    public static final int INDEX_r0 = 23;
    public static final int INDEX_r2 = 20;
    public static final int INDEX_r4 = 0;
    public static final int INDEX_r5 = 1;
    public static final int INDEX_r6 = 37;
    public static final int INDEX_s0 = 24;
    public static final int INDEX_s1 = 0;
    public static final int INDEX_s5 = 2;
    public static final int INDEX_s6 = 38;
    public static final int INDEX_t0 = 25;
    public static final int INDEX_t2 = 0;
    public static final int INDEX_t5 = 3;
    public static final int INDEX_t6 = 39;
    public static final int INDEX_u0 = 26;
    public static final int INDEX_u1 = 0;
    public static final int INDEX_u2 = 1;
    public static final int INDEX_u5 = 4;
    public static final int INDEX_u6 = 40;
    public static final int INDEX_v0 = 27;
    public static final int INDEX_v1 = 1;
    public static final int INDEX_v2 = 2;
    public static final int INDEX_v5 = 5;
    public static final int INDEX_v6 = 41;
    public static final int INDEX_w0 = 28;
    public static final int INDEX_w4 = 0;
    public static final int INDEX_w5 = 6;
    public static final int INDEX_w6 = 42;
    public static final int INDEX_x0 = 29;
    public static final int INDEX_x2 = 1;
    public static final int INDEX_x5 = 7;
    public static final int INDEX_x6 = 43;
    public static final int INDEX_y0 = 30;
    public static final int INDEX_y2 = 2;
    public static final int INDEX_y4 = 0;
    public static final int INDEX_y5 = 8;
    public static final int INDEX_y6 = 44;
    public static final int INDEX_z0 = 31;
    public static final int INDEX_z1 = 0;
    public static final int INDEX_z2 = 3;
    public static final int INDEX_z5 = 9;
    public static final int INDEX_z6 = 45;
    /**
     * Each STYLEABLE field is a blank final, so javac rejects the class if the static block below
     * leaves one unassigned or assigns it twice. Adding a field here therefore also needs exactly
     * one assignment there.
     */
    public static final int[] STYLEABLE_A3;
    public static final int[] STYLEABLE_A4;
    public static final int[] STYLEABLE_B3;
    public static final int[] STYLEABLE_C1;
    public static final int[] STYLEABLE_C3;
    public static final int[] STYLEABLE_D1;
    public static final int[] STYLEABLE_D3;
    public static final int[] STYLEABLE_D5;
    public static final int[] STYLEABLE_E1;
    public static final int[] STYLEABLE_F1;
    public static final int[] STYLEABLE_F2;
    public static final int[] STYLEABLE_F5;
    public static final int[] STYLEABLE_G1;
    public static final int[] STYLEABLE_H1;
    public static final int[] STYLEABLE_I1;
    public static final int[] STYLEABLE_J0;
    public static final int[] STYLEABLE_J1;
    public static final int[] STYLEABLE_K1;
    public static final int[] STYLEABLE_L1;
    public static final int[] STYLEABLE_L4;
    public static final int[] STYLEABLE_M1;
    public static final int[] STYLEABLE_N1;
    public static final int[] STYLEABLE_O1;
    public static final int[] STYLEABLE_P1;
    public static final int[] STYLEABLE_Q1;
    public static final int[] STYLEABLE_Q2;
    public static final int[] STYLEABLE_R0;
    public static final int[] STYLEABLE_R1;
    public static final int[] STYLEABLE_R2;
    /**
     * final fixes only the reference, not the contents. Each field names one shared array object,
     * so a write to any element reaches every reader, and the tables stay as listed only while all
     * users treat them as read-only.
     */
    public static final int[] STYLEABLE_S;
    public static final int[] STYLEABLE_S0;
    public static final int[] STYLEABLE_S1;
    public static final int[] STYLEABLE_T;
    public static final int[] STYLEABLE_T1;
    public static final int[] STYLEABLE_T6;
    public static final int[] STYLEABLE_U;
    public static final int[] STYLEABLE_U1;
    public static final int[] STYLEABLE_V0;
    public static final int[] STYLEABLE_V2;
    public static final int[] STYLEABLE_V4;
    public static final int[] STYLEABLE_W2;
    public static final int[] STYLEABLE_W4;
    public static final int[] STYLEABLE_X4;
    public static final int[] STYLEABLE_X6;
    public static final int[] STYLEABLE_Y1;
    public static final int[] STYLEABLE_Y6;
    public static final int[] STYLEABLE_Z0;
    public static final int[] STYLEABLE_Z2;
    public static final int[] STYLEABLE_Z6;
    public static final int[] STYLEABLE_a;
    public static final int[] STYLEABLE_a1;
    public static final int[] STYLEABLE_a7;
    public static final int[] STYLEABLE_b;
    public static final int[] STYLEABLE_b1;
    public static final int[] STYLEABLE_b7;
    public static final int[] STYLEABLE_c;
    public static final int[] STYLEABLE_c1;
    public static final int[] STYLEABLE_c3;
    public static final int[] STYLEABLE_c7;
    public static final int[] STYLEABLE_d;
    public static final int[] STYLEABLE_d1;
    public static final int[] STYLEABLE_d7;
    public static final int[] STYLEABLE_e;
    public static final int[] STYLEABLE_e1;
    public static final int[] STYLEABLE_e7;
    public static final int[] STYLEABLE_f;
    public static final int[] STYLEABLE_f1;
    public static final int[] STYLEABLE_f7;
    public static final int[] STYLEABLE_g;
    public static final int[] STYLEABLE_g1;
    public static final int[] STYLEABLE_g3;
    public static final int[] STYLEABLE_g5;
    public static final int[] STYLEABLE_h;
    public static final int[] STYLEABLE_h1;
    public static final int[] STYLEABLE_h5;
    public static final int[] STYLEABLE_i;
    public static final int[] STYLEABLE_i1;
    public static final int[] STYLEABLE_i5;
    public static final int[] STYLEABLE_j;
    public static final int[] STYLEABLE_j1;
    public static final int[] STYLEABLE_j5;
    public static final int[] STYLEABLE_k;
    public static final int[] STYLEABLE_k1;
    public static final int[] STYLEABLE_k3;
    public static final int[] STYLEABLE_k5;
    public static final int[] STYLEABLE_l;
    public static final int[] STYLEABLE_l1;
    public static final int[] STYLEABLE_l3;
    public static final int[] STYLEABLE_l4;
    public static final int[] STYLEABLE_l5;
    public static final int[] STYLEABLE_m;
    public static final int[] STYLEABLE_m1;
    public static final int[] STYLEABLE_m4;
    public static final int[] STYLEABLE_m5;
    public static final int[] STYLEABLE_n;
    public static final int[] STYLEABLE_n1;
    public static final int[] STYLEABLE_n4;
    public static final int[] STYLEABLE_n5;
    public static final int[] STYLEABLE_o;
    public static final int[] STYLEABLE_o4;
    public static final int[] STYLEABLE_o5;
    public static final int[] STYLEABLE_p;
    public static final int[] STYLEABLE_p4;
    public static final int[] STYLEABLE_p5;
    public static final int[] STYLEABLE_q;
    public static final int[] STYLEABLE_q1;
    public static final int[] STYLEABLE_q4;
    public static final int[] STYLEABLE_r;
    public static final int[] STYLEABLE_r1;
    public static final int[] STYLEABLE_r3;
    /**
     * Java treats names that differ only in case as distinct fields, so STYLEABLE_s, STYLEABLE_t
     * and STYLEABLE_u are separate arrays from STYLEABLE_S, STYLEABLE_T and STYLEABLE_U and hold
     * different contents.
     */
    public static final int[] STYLEABLE_s;
    public static final int[] STYLEABLE_s2;
    public static final int[] STYLEABLE_s3;
    public static final int[] STYLEABLE_s4;
    public static final int[] STYLEABLE_t;
    public static final int[] STYLEABLE_t1;
    public static final int[] STYLEABLE_t3;
    public static final int[] STYLEABLE_t4;
    public static final int[] STYLEABLE_u;
    public static final int[] STYLEABLE_u3;
    public static final int[] STYLEABLE_u4;
    public static final int[] STYLEABLE_v;
    public static final int[] STYLEABLE_v3;
    public static final int[] STYLEABLE_v4;
    public static final int[] STYLEABLE_w;
    public static final int[] STYLEABLE_w1;
    public static final int[] STYLEABLE_w2;
    public static final int[] STYLEABLE_w3;
    public static final int[] STYLEABLE_x1;
    public static final int[] STYLEABLE_x3;
    public static final int[] STYLEABLE_x4;
    public static final int[] STYLEABLE_y1;
    public static final int[] STYLEABLE_y3;
    public static final int[] STYLEABLE_z3;
    public static final int[] STYLEABLE_z4;

    /**
     * These are compile-time constants, so declaring them after the arrays costs nothing: their
     * values exist before the static block runs and are inlined into readers. Names A to R take 3
     * to 20 in steps of one.
     */
    public static final int INDEX_A = 3;
    public static final int INDEX_B = 4;
    public static final int INDEX_C = 5;
    public static final int INDEX_D = 6;
    public static final int INDEX_E = 7;
    public static final int INDEX_F = 8;
    public static final int INDEX_G = 9;
    public static final int INDEX_H = 10;
    public static final int INDEX_I = 11;
    public static final int INDEX_J = 12;
    public static final int INDEX_K = 13;
    public static final int INDEX_L = 14;
    public static final int INDEX_M = 15;
    public static final int INDEX_N = 16;
    public static final int INDEX_O = 17;
    public static final int INDEX_P = 18;
    public static final int INDEX_Q = 19;
    public static final int INDEX_R = 20;
    /**
     * V and W take 0 and 1, then X skips to 3 and Y and Z continue to 5, so no
     * single-uppercase-letter name holds 2.
     */
    public static final int INDEX_V = 0;
    public static final int INDEX_W = 1;
    public static final int INDEX_X = 3;
    public static final int INDEX_Y = 4;
    public static final int INDEX_Z = 5;
    /**
     * x, y and z cover 0, 1 and 2, which fit any array of three or more entries, such as
     * STYLEABLE_m, STYLEABLE_z3 or STYLEABLE_W4.
     */
    public static final int INDEX_x = 0;
    public static final int INDEX_y = 1;
    public static final int INDEX_z = 2;

    static {
        // Twenty-nine ids in ascending order, so valid positions run from 0 to 28. Its first two
        // entries also open STYLEABLE_e, yet 2130969034 sits at position 13 here and at position 3
        // there, so a position means something only for the array it was written for.
        STYLEABLE_a = new int[]{2130968637, 2130968644, 2130968645, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834,
                2130968835, 2130968873, 2130968890, 2130968891, 2130968931, 2130969034, 2130969041, 2130969047,
                2130969048, 2130969052, 2130969065, 2130969086, 2130969206, 2130969300, 2130969346, 2130969353,
                2130969354, 2130969450, 2130969454, 2130969566, 2130969579};
        // One entry, so position 0 is the only valid read. The same id also opens STYLEABLE_i1,
        // STYLEABLE_P1 and STYLEABLE_D3, where it is likewise at position 0.
        STYLEABLE_b = new int[]{16842931};
        STYLEABLE_c = new int[]{16843071};
        // A real zero-length array, not null: length reads 0, a loop over it runs no iterations,
        // and any positional read throws ArrayIndexOutOfBoundsException.
        STYLEABLE_d = new int[0];
        // Six entries, positions 0 to 5. Its last id, 2130969579, is also the final entry of
        // STYLEABLE_a, at position 28 there.
        STYLEABLE_e = new int[]{2130968637, 2130968644, 2130968768, 2130969034, 2130969454, 2130969579};
        STYLEABLE_f = new int[]{2130968953, 2130969071};
        STYLEABLE_g = new int[]{16842994, 2130968695, 2130968696, 2130969194, 2130969195, 2130969296, 2130969407, 2130969411};
        // Same six ids in the same order as STYLEABLE_i5, but the two are separate array objects:
        // an identity comparison between them is false, and a write to one leaves the other
        // unchanged.
        STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // 16843161 is at position 1 here, at position 0 in STYLEABLE_j, and is the only entry of
        // STYLEABLE_j5.
        STYLEABLE_i = new int[]{16842960, 16843161};
        STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
        STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130968931, 2130968954, 2130969184, 2130969185, 2130969439};
        STYLEABLE_l = new int[]{2130969433, 2130969434, 2130969436, 2130969437};
        STYLEABLE_m = new int[]{2130969181, 2130969182, 2130969183};
        STYLEABLE_n = new int[]{16843033, 2130969424, 2130969564, 2130969565};
        STYLEABLE_o = new int[]{16843074, 2130969560, 2130969561, 2130969562};
        // 16842804 opens this array and also STYLEABLE_q, STYLEABLE_U, STYLEABLE_g3, STYLEABLE_T6
        // and STYLEABLE_Y6, in each case at position 0.
        STYLEABLE_p = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // Twenty-two ascending entries. Its last four ids match the last four of STYLEABLE_p5, but
        // 2130969112 and 2130969187 sit between them here, so 2130969495 is at position 20 in this
        // array and at 14 in STYLEABLE_p5.
        STYLEABLE_q = new int[]{16842804, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968912, 2130968913,
                2130968914, 2130968915, 2130968917, 2130968918, 2130968919, 2130968920, 2130968935, 2130968983,
                2130969014, 2130969023, 2130969112, 2130969187, 2130969495, 2130969544};
        // The longest table in the file, well over a hundred ascending ids, so every position
        // constant here, up to 66, falls inside it. Its run passes from 2130968588 to 2130968590
        // without 2130968589, an id that STYLEABLE_s3 does hold.
        STYLEABLE_r = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
                2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
                2130968607, 2130968608, 2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968630,
                2130968670, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968698, 2130968699,
                2130968722, 2130968732, 2130968781, 2130968782, 2130968783, 2130968785, 2130968786, 2130968787,
                2130968788, 2130968805, 2130968807, 2130968818, 2130968845, 2130968887, 2130968888, 2130968889,
                2130968893, 2130968898, 2130968924, 2130968925, 2130968928, 2130968929, 2130968930, 2130969047,
                2130969063, 2130969190, 2130969191, 2130969192, 2130969193, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969324, 2130969325,
                2130969326, 2130969345, 2130969347, 2130969359, 2130969361, 2130969362, 2130969363, 2130969387,
                2130969388, 2130969389, 2130969390, 2130969421, 2130969422, 2130969461, 2130969518, 2130969520,
                2130969521, 2130969522, 2130969524, 2130969525, 2130969526, 2130969527, 2130969533, 2130969534,
                2130969581, 2130969582, 2130969584, 2130969585, 2130969624, 2130969633, 2130969634, 2130969635,
                2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642};
        // Twelve entries, positions 0 to 11. The ids from 2130968648 to 2130968653 form a
        // near-consecutive run that skips 2130968650.
        STYLEABLE_s = new int[]{2130968638, 2130968648, 2130968649, 2130968651, 2130968652, 2130968653, 2130969049, 2130969050,
                2130969255, 2130969306, 2130969622, 2130969623};
        STYLEABLE_t = new int[]{16843065, 2130969039, 2130969066, 2130969265, 2130969400, 2130969402, 2130969593, 2130969596,
                2130969598};
        // Twelve entries. Its last three, 2130969317, 2130969319 and 2130969320, reappear in
        // STYLEABLE_w and STYLEABLE_H1 at other positions.
        STYLEABLE_u = new int[]{2130968646, 2130968931, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130969042,
                2130969299, 2130969317, 2130969319, 2130969320};
        STYLEABLE_v = new int[]{16843072, 2130969080};
        // Twenty-two entries. Positions 13 through 19 hold exactly the seven ids of STYLEABLE_H1
        // in the same order, so H1 position 0 corresponds to position 13 here.
        STYLEABLE_w = new int[]{16843039, 16843040, 16843840, 2130968646, 2130968660, 2130968661, 2130968662, 2130968663,
                2130968664, 2130968666, 2130968667, 2130968668, 2130969029, 2130969212, 2130969213, 2130969214,
                2130969317, 2130969319, 2130969320, 2130969323, 2130969394, 2130969397};
        STYLEABLE_S = new int[]{2130968617};
        // Thirteen ascending entries. Its five ids from 2130968836 to 2130968842 all occur in
        // STYLEABLE_L4, which also holds 2130968838 and 2130968841, so the same id sits at
        // different positions in the two arrays.
        STYLEABLE_T = new int[]{16843071, 16843072, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715,
                2130968836, 2130968837, 2130968839, 2130968840, 2130968842};
        // Forty-two entries, positions 0 to 41. Every name ending in 0 fits, since their largest
        // value is INDEX_I0 at 41.
        STYLEABLE_U = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968725, 2130968726,
                2130968730, 2130968731, 2130968733, 2130968734, 2130968735, 2130968737, 2130968738, 2130968739,
                2130968740, 2130968741, 2130968742, 2130968743, 2130968748, 2130968749, 2130968750, 2130968752,
                2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968945,
                2130969040, 2130969053, 2130969057, 2130969377, 2130969394, 2130969397, 2130969404, 2130969535,
                2130969545};
        // Seven entries. 2130969392 and 2130969413 sit at positions 4 and 6 here but at 1 and 2 in
        // STYLEABLE_s2.
        STYLEABLE_J0 = new int[]{2130968724, 2130968744, 2130968745, 2130968746, 2130969392, 2130969412, 2130969413};
        STYLEABLE_R0 = new int[]{2130969067, 2130969069, 2130969070};
        STYLEABLE_S0 = new int[]{2130968757, 2130968760};
        // 2130969243 at position 1 here is the sole entry of STYLEABLE_q4.
        STYLEABLE_V0 = new int[]{2130968758, 2130969243, 2130969393};
        // Twenty-three entries, positions 0 to 22.
        STYLEABLE_Z0 = new int[]{2130968772, 2130968773, 2130968774, 2130968843, 2130968956, 2130968957, 2130968958, 2130968959,
                2130968960, 2130968961, 2130968962, 2130968963, 2130968970, 2130969025, 2130969258, 2130969382,
                2130969384, 2130969440, 2130969566, 2130969568, 2130969569, 2130969576, 2130969580};
        STYLEABLE_a1 = new int[]{2130969125, 2130969126};
        // 16843173 opens both this array and STYLEABLE_F1, and is at position 2 in STYLEABLE_A3.
        STYLEABLE_b1 = new int[]{16843173, 16843551, 16844359, 2130968618, 2130969108};
        STYLEABLE_c1 = new int[]{16843015, 2130968693, 2130968700, 2130968701};
        // Ascending ids. 16843551 sits at position 13 here, after thirteen lower ids from 16842948
        // through 16843072.
        STYLEABLE_d1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968622, 2130968655,
                2130968656, 2130968657, 2130968718, 2130968825, 2130968826, 2130968911, 2130968994, 2130968995,
                2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
                2130969004, 2130969005, 2130969006, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
                2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
                2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
                2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
                2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
                2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
                2130969167, 2130969168, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
                2130969176, 2130969177, 2130969290, 2130969291, 2130969332, 2130969339, 2130969602, 2130969604,
                2130969625};
        // Ends with 2130969180, which neither STYLEABLE_d1 nor STYLEABLE_g1 contains, and lacks
        // 16843551, which both of those hold.
        STYLEABLE_e1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
                16843071, 16843072, 16843699, 16843700, 16843840, 2130968655, 2130968656, 2130968657, 2130968718,
                2130968822, 2130968825, 2130968826, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998,
                2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006,
                2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969119, 2130969127, 2130969128,
                2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
                2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
                2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
                2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160,
                2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
                2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
                2130969180};
        STYLEABLE_f1 = new int[]{2130968828, 2130969343};
        // Like STYLEABLE_d1, but with 16843189 and 16843190 inserted after 16843072, which pushes
        // shared ids along. 16843551 is at position 15 here against 13 there, and 2130969625, the
        // final id of d1, is absent here.
        STYLEABLE_g1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968622, 2130968655, 2130968656, 2130968657, 2130968718, 2130968825, 2130968826, 2130968886,
                2130968911, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000,
                2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969008, 2130969009,
                2130969010, 2130969011, 2130969012, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
                2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
                2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147,
                2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
                2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163,
                2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170, 2130969171, 2130969172,
                2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969290, 2130969291, 2130969332,
                2130969339, 2130969602, 2130969604};
        STYLEABLE_h1 = new int[]{2130969107, 2130969438};
        // Seven entries, opening with the same id as STYLEABLE_b.
        STYLEABLE_i1 = new int[]{16842931, 2130969122, 2130969123, 2130969124, 2130969169, 2130969178, 2130969179};
        STYLEABLE_j1 = new int[]{2130968629, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968874,
                2130968875};
        STYLEABLE_k1 = new int[]{2130968627, 2130968628, 2130968654, 2130968780, 2130968916, 2130969028, 2130969420, 2130969548};
        // Its single id, 2130968931, recurs in at least nine other arrays at different positions,
        // for example 12 in STYLEABLE_a, 1 in STYLEABLE_m1 and 6 in STYLEABLE_X4.
        STYLEABLE_l1 = new int[]{2130968931};
        STYLEABLE_m1 = new int[]{2130968771, 2130968931, 2130968964, 2130969040, 2130969404, 2130969408};
        STYLEABLE_n1 = new int[]{2130968658, 2130968659};
        // Seventeen entries. 16842766 opens it, as it opens STYLEABLE_r3, STYLEABLE_V4 and
        // STYLEABLE_F5, while in STYLEABLE_s3 it sits at position 1.
        STYLEABLE_q1 = new int[]{16842766, 2130968646, 2130968647, 2130968669, 2130968931, 2130968945, 2130968976, 2130968977,
                2130969040, 2130969051, 2130969257, 2130969352, 2130969377, 2130969394, 2130969397, 2130969404,
                2130969618};
        // Holds only 2130968658, the first entry of STYLEABLE_n1.
        STYLEABLE_r1 = new int[]{2130968658};
        STYLEABLE_t1 = new int[]{2130969097, 2130969188};
        // Seven consecutive ids, so the id at a given position is 2130969015 plus that position;
        // position 4, for instance, gives 2130969019.
        STYLEABLE_w1 = new int[]{2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021};
        STYLEABLE_x1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969013, 2130969022, 2130969023, 2130969024,
                2130969609};
        STYLEABLE_y1 = new int[]{16843017, 16843264, 2130969026};
        // 16842961 sits at position 2 here but at position 1 in STYLEABLE_D1, which lacks the
        // middle id 16842960.
        STYLEABLE_C1 = new int[]{16842755, 16842960, 16842961};
        STYLEABLE_D1 = new int[]{16842755, 16842961};
        STYLEABLE_E1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        STYLEABLE_F1 = new int[]{16843173, 16844052};
        STYLEABLE_G1 = new int[]{2130968620, 2130968687, 2130968844, 2130968864, 2130969315, 2130969378, 2130969379, 2130969380,
                2130969627};
        // Seven entries, identical in order to positions 13 through 19 of STYLEABLE_w.
        STYLEABLE_H1 = new int[]{2130969212, 2130969213, 2130969214, 2130969317, 2130969319, 2130969320, 2130969323};
        // Eighteen entries. Positions 1 to 11 equal the whole of STYLEABLE_Z6. STYLEABLE_J1 lacks
        // 16843552 and 16843553, so shared ids sit two places earlier there: 2130968866 is at
        // position 12 here and at 10 in J1.
        STYLEABLE_I1 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968866, 2130969027, 2130969290, 2130969292, 2130969602, 2130969604};
        // Twenty entries whose first sixteen match STYLEABLE_L1. The last four are shifted by one:
        // position 16 holds 2130969629 here but 2130969628 in L1, and 2130969630 is at position 17
        // here and 18 there.
        STYLEABLE_J1 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968866, 2130969027, 2130969290, 2130969292, 2130969602, 2130969604, 2130969629,
                2130969630, 2130969631, 2130969632};
        STYLEABLE_K1 = new int[]{2130968866, 2130968911, 2130969027, 2130969105, 2130969292, 2130969332, 2130969334, 2130969335,
                2130969336, 2130969337, 2130969414, 2130969602};
        STYLEABLE_L1 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968866, 2130969027, 2130969290, 2130969292, 2130969602, 2130969604, 2130969628,
                2130969629, 2130969630, 2130969631};
        STYLEABLE_M1 = new int[]{2130969027, 2130969292, 2130969293, 2130969294, 2130969308, 2130969310, 2130969311, 2130969606,
                2130969607, 2130969608};
        // Its run of upper ids steps from 2130969157 straight to 2130969159, leaving out
        // 2130969158, which STYLEABLE_d1 and STYLEABLE_p4 both contain.
        STYLEABLE_N1 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968655, 2130968656, 2130968657, 2130968718, 2130968825, 2130968826, 2130969127, 2130969128,
                2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
                2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
                2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
                2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969159, 2130969160, 2130969161,
                2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170,
                2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969256,
                2130969260, 2130969264, 2130969268};
        // 16842948 sits at position 1 here, whereas it opens several other arrays at position 0.
        STYLEABLE_O1 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968891, 2130968896, 2130969261, 2130969403};
        STYLEABLE_P1 = new int[]{16842931, 16842996, 16842997, 16843137};
        STYLEABLE_Q1 = new int[]{2130969064, 2130969068};
        STYLEABLE_R1 = new int[]{16843436, 16843437};
        STYLEABLE_S1 = new int[]{2130968639, 2130968640, 2130968641, 2130968642};
        // Six consecutive ids from 2130969215 to 2130969220, so position p holds 2130969215 plus
        // p.
        STYLEABLE_T1 = new int[]{2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220};
        STYLEABLE_U1 = new int[]{16843296, 2130969409, 2130969410};
        STYLEABLE_Y1 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968646, 2130968647, 2130968852,
                2130968931, 2130969052, 2130969054, 2130969055, 2130969056, 2130969058, 2130969059, 2130969377,
                2130969394, 2130969397, 2130969442, 2130969443};
        STYLEABLE_s2 = new int[]{2130968723, 2130969392, 2130969413};
        STYLEABLE_w2 = new int[]{16843277, 2130968877, 2130968878, 2130968879, 2130968880, 2130969305, 2130969360, 2130969643,
                2130969644, 2130969645};
        STYLEABLE_F2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969078, 2130969090, 2130969091, 2130969098,
                2130969099, 2130969103};
        STYLEABLE_Q2 = new int[]{16843237, 2130968712, 2130968725, 2130968727, 2130968728, 2130968729, 2130968730, 2130969377,
                2130969394, 2130969397, 2130969435, 2130969442, 2130969443};
        // STYLEABLE_W2 is this array without its middle id, and STYLEABLE_m5 holds only the last
        // one, so 2130969619 is at position 2 here, 1 in W2 and 0 in m5.
        STYLEABLE_R2 = new int[]{2130968700, 2130968717, 2130969619};
        STYLEABLE_V2 = new int[]{2130968892, 2130968894, 2130968895, 2130968897, 2130969113};
        STYLEABLE_W2 = new int[]{2130968700, 2130969619};
        STYLEABLE_Z2 = new int[]{2130969394, 2130969397};
        // Shares its last two ids, 16844159 and 2130969187, with STYLEABLE_g3 at the same
        // positions 1 and 2, and differs only at position 0.
        STYLEABLE_c3 = new int[]{16843958, 16844159, 2130969187};
        STYLEABLE_g3 = new int[]{16842804, 16844159, 2130969187};
        STYLEABLE_k3 = new int[]{2130968759, 2130969106};
        STYLEABLE_l3 = new int[]{2130969207, 2130969209, 2130969299, 2130969451, 2130969567};
        // Six entries. The first five recur in STYLEABLE_s3, but its last, 16843232, does not; s3
        // has 16843233 in that place.
        STYLEABLE_r3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // Twenty-three entries, including 2130968589, 2130968609 and 2130968611, none of which
        // STYLEABLE_r holds.
        STYLEABLE_s3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968619, 2130968829,
                2130969058, 2130969059, 2130969307, 2130969401, 2130969587};
        STYLEABLE_t3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969351, 2130969444};
        // Six consecutive ids from 2130969269 to 2130969274, so position p holds 2130969269 plus
        // p.
        STYLEABLE_u3 = new int[]{2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274};
        STYLEABLE_v3 = new int[]{2130968622, 2130968911, 2130969289, 2130969291, 2130969332, 2130969602};
        STYLEABLE_w3 = new int[]{2130969309, 2130969312};
        STYLEABLE_x3 = new int[]{2130968625, 2130968865, 2130969119, 2130969275, 2130969290, 2130969405};
        STYLEABLE_y3 = new int[]{2130968881, 2130969120};
        // Three consecutive ids, positions 0 to 2.
        STYLEABLE_z3 = new int[]{2130969492, 2130969493, 2130969494};
        STYLEABLE_A3 = new int[]{16843093, 16843097, 16843173, 2130969211, 2130969394};
        // Fourteen entries, several of which, such as 2130969077, 2130969082 and 2130969262, recur
        // in STYLEABLE_D3 at other positions.
        STYLEABLE_B3 = new int[]{2130968646, 2130968931, 2130969076, 2130969077, 2130969082, 2130969083, 2130969087, 2130969088,
                2130969089, 2130969101, 2130969102, 2130969103, 2130969111, 2130969262};
        STYLEABLE_C3 = new int[]{2130969033, 2130969085, 2130969263, 2130969317, 2130969323};
        // Thirty-five entries, positions 0 to 34.
        STYLEABLE_D3 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968672, 2130968894, 2130968895, 2130968922,
                2130968931, 2130969033, 2130969077, 2130969079, 2130969081, 2130969082, 2130969083, 2130969084,
                2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
                2130969100, 2130969103, 2130969104, 2130969262, 2130969394, 2130969397, 2130969445, 2130969446,
                2130969447, 2130969448, 2130969588};
        STYLEABLE_l4 = new int[]{2130968756, 2130969491};
        STYLEABLE_m4 = new int[]{2130968908, 2130968909, 2130968910, 2130969186, 2130969252, 2130969259, 2130969295, 2130969303,
                2130969313, 2130969589, 2130969590, 2130969591};
        STYLEABLE_n4 = new int[]{16843126, 16843465, 2130969314};
        STYLEABLE_o4 = new int[]{2130969432};
        STYLEABLE_p4 = new int[]{16842972, 16843551, 2130969158, 2130969290, 2130969625};
        STYLEABLE_q4 = new int[]{2130969243};
        STYLEABLE_s4 = new int[]{2130969266, 2130969621};
        STYLEABLE_t4 = new int[]{2130969316, 2130969322};
        STYLEABLE_u4 = new int[]{16842948, 16842987, 16842993, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982,
                2130969121, 2130969376, 2130969419, 2130969425};
        STYLEABLE_v4 = new int[]{2130969072};
        STYLEABLE_x4 = new int[]{2130968665};
        // Seventeen ascending entries, positions 0 to 16.
        STYLEABLE_z4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968761, 2130968821, 2130968882, 2130969030,
                2130969060, 2130969118, 2130969356, 2130969357, 2130969385, 2130969386, 2130969449, 2130969458,
                2130969626};
        // Ten entries running from 2130968847 to 2130968857 with 2130968852 left out; that id is
        // found in STYLEABLE_Y1 instead.
        STYLEABLE_A4 = new int[]{2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968853, 2130968854, 2130968855,
                2130968856, 2130968857};
        STYLEABLE_L4 = new int[]{2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130969394,
                2130969397, 2130969442, 2130969443};
        // Twenty-two entries. Of its ids in the 2130969593 range, only 2130969593 itself also
        // appears in STYLEABLE_t.
        STYLEABLE_V4 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969031, 2130969032, 2130969109, 2130969110,
                2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969557, 2130969558, 2130969559,
                2130969563, 2130969593, 2130969594, 2130969595, 2130969597};
        STYLEABLE_W4 = new int[]{2130969416, 2130969417, 2130969418};
        STYLEABLE_X4 = new int[]{16843039, 2130968610, 2130968623, 2130968643, 2130968646, 2130968647, 2130968931, 2130969253};
        STYLEABLE_g5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969346};
        STYLEABLE_h5 = new int[]{16842960, 2130968827};
        STYLEABLE_i5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_j5 = new int[]{16843161};
        STYLEABLE_k5 = new int[]{2130968883};
        // Fourteen entries, positions 0 to 13.
        STYLEABLE_l5 = new int[]{16843044, 16843045, 16843074, 2130969406, 2130969423, 2130969459, 2130969460, 2130969462,
                2130969554, 2130969555, 2130969556, 2130969592, 2130969599, 2130969600};
        STYLEABLE_m5 = new int[]{2130969619};
        STYLEABLE_n5 = new int[]{16842754, 16842994, 16843087};
        // Twenty-six entries that look consecutive but skip 2130969485 and 2130969487, so beyond
        // position 21 an id cannot be found by adding the position to the first value.
        STYLEABLE_o5 = new int[]{2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470,
                2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478,
                2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969486, 2130969488,
                2130969489, 2130969490};
        // Sixteen entries, positions 0 to 15.
        STYLEABLE_p5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969014, 2130969023, 2130969495, 2130969544};
        STYLEABLE_D5 = new int[]{2130969539};
        // Sixty-seven ascending entries, positions 0 to 66.
        STYLEABLE_F5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968676, 2130968677,
                2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
                2130968686, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968937,
                2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968946, 2130968947, 2130968948,
                2130968949, 2130968950, 2130968951, 2130968952, 2130968955, 2130969035, 2130969036, 2130969037,
                2130969038, 2130969043, 2130969044, 2130969045, 2130969046, 2130969327, 2130969328, 2130969329,
                2130969330, 2130969331, 2130969340, 2130969341, 2130969342, 2130969348, 2130969349, 2130969350,
                2130969394, 2130969397, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969455,
                2130969456, 2130969457};
        STYLEABLE_T6 = new int[]{16842804, 2130968943, 2130968944};
        // Thirty entries. Among them are the six ids from 2130968830 to 2130968835, which
        // STYLEABLE_a also holds, at positions 5 to 10 here and 3 to 8 there.
        STYLEABLE_X6 = new int[]{16842927, 16843072, 2130968694, 2130968769, 2130968770, 2130968830, 2130968831, 2130968832,
                2130968833, 2130968834, 2130968835, 2130969206, 2130969208, 2130969254, 2130969262, 2130969297,
                2130969298, 2130969346, 2130969450, 2130969452, 2130969453, 2130969566, 2130969570, 2130969571,
                2130969572, 2130969573, 2130969574, 2130969575, 2130969577, 2130969578};
        STYLEABLE_Y6 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968646};
        // Eleven entries equal to positions 1 through 11 of STYLEABLE_I1.
        STYLEABLE_Z6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840};
        // Eleven entries, positions 0 to 10.
        STYLEABLE_a7 = new int[]{16842960, 2130968636, 2130968823, 2130968824, 2130968926, 2130969120, 2130969287, 2130969332,
                2130969426, 2130969601, 2130969603};
        STYLEABLE_b7 = new int[]{2130968827, 2130969372, 2130969373, 2130969374, 2130969375};
        // Five ascending entries.
        STYLEABLE_c7 = new int[]{16842752, 16842970, 2130969318, 2130969321, 2130969546};
        STYLEABLE_d7 = new int[]{16842964, 2130968646, 2130968647};
        // Holds only 16842948, the id that opens STYLEABLE_d1, STYLEABLE_e1, STYLEABLE_g1,
        // STYLEABLE_N1 and STYLEABLE_u4.
        STYLEABLE_e7 = new int[]{16842948};
        // Last assignment in the block. Once it runs, every blank-final STYLEABLE field has its
        // array, which javac checks at compile time.
        STYLEABLE_f7 = new int[]{16842960, 16842994, 16842995};
    }
}
