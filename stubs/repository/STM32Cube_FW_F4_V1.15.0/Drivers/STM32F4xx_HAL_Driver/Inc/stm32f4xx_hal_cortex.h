/* stm32f4xx_hal_cortex.h: cortex driver of the example firmware package V1.15.0 */
