/* stm32f4xx_hal_rcc.h: rcc driver of the example firmware package V1.15.0 */
