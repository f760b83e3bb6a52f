/* core_cm4.h: Cortex-M4 core definitions of the example firmware package V1.16.0 */
